/*
 * Drives SensorManager through PhoneSession commands against an attached box. "sdk sensor open"
 * registers a type, "sensor" injects a reading, and "wait" collects the listener output. One test
 * checks that every listed type delivers its injected values and that close stops delivery. One
 * checks that a box refuses a type it lacks, and one checks that detaching drops the listener
 * count kept on SensorHub.SensorType to zero.
 */
package com.epson.moverio.hardware.sensor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * SensorManager on the glasses' sensors, through the example caller of the start.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorManagerTest {
    private final PhoneSession phone = new PhoneSession();

    @After
    public void unplug() {
        phone.exec("detach");
    }

    @Test
    public void eachSupportedTypeDeliversTheValuesTheGlassesMeasure() {
        phone.exec("attach 3CIF");
        phone.exec("sdk sensor open accelerometer");
        phone.exec("allow");
        // Each row holds the command name, the expected type number, the injected reading and the
        // array expected back. For example, "30 -5 12.5" should arrive as [30.0, -5.0, 12.5].
        String[][] sensors = {
                {"accelerometer", "1", "1 2 3", "[1.0, 2.0, 3.0]"},
                {"magnetic", "2", "30 -5 12.5", "[30.0, -5.0, 12.5]"},
                {"gyroscope", "4", "0.5 0 -0.25", "[0.5, 0.0, -0.25]"},
                {"light", "5", "120", "[120.0]"},
                {"gravity", "9", "0 9.5 1", "[0.0, 9.5, 1.0]"},
                {"linear", "10", "0.5 0 0", "[0.5, 0.0, 0.0]"},
                {"rotation", "11", "0 0 0.5 0.5", "[0.0, 0.0, 0.5, 0.5]"}};
        for (String[] sensor : sensors) {
            phone.exec("sdk sensor open " + sensor[0]);
            phone.exec("sensor " + sensor[0] + " " + sensor[2]);
        }
        // A single wait gathers every delivery, so the types may arrive in any order. Each type is
        // then matched with accuracy 3.
        String received = phone.exec("wait 2000");
        for (String[] sensor : sensors) {
            assertHas(received, "type=" + sensor[1] + " values=" + sensor[3] + " accuracy=3");
        }

        phone.exec("sdk sensor close");
        // The short wait lets deliveries already under way drain before the longer wait, which
        // must then see none.
        phone.exec("wait 300");
        assertFalse(phone.exec("wait 1000").contains("onSensorDataChanged"));
    }

    @Test
    public void anUnsupportedTypeIsRefused() {
        phone.exec("attach 3SIF");

        // 3SIF is expected to have no light sensor, so opening it throws IOException. Gyroscope
        // (type 4) opens normally.
        assertHas(phone.exec("sdk sensor open light"), "threw java.io.IOException");
        assertHas(phone.exec("sdk sensor open gyroscope"), "SensorManager.open(4, listener) done");
    }

    @Test
    public void unplugClearsTheListeners() {
        phone.exec("attach NEMO");
        phone.exec("sdk sensor open gyroscope");
        phone.exec("allow");
        // The count is read straight off the enum constant and must be exactly 1, so a listener
        // left over from earlier in the run would fail this check.
        assertEquals(1, SensorHub.SensorType.SENSOR_TYPE_GYROSCOPE.listenerCount);

        phone.exec("detach");

        assertEquals(0, SensorHub.SensorType.SENSOR_TYPE_GYROSCOPE.listenerCount);
        assertFalse(phone.exec("wait 1000").contains("onSensorDataChanged"));
    }
}
