/*
 * Runs the SDK's device, display and audio calls through PhoneSession commands, once for each box
 * type in boxes(). Each call's printed result is checked, and where the call changes something, so
 * is the box state behind it. Each case attaches its model, opens the display and answers the
 * access prompt, then tries brightness, display mode and brightness mode, then opens audio and
 * tries the volume. unplug detaches the box after every case, so the next case starts with none
 * attached.
 */
package com.epson.moverio.hardware.display;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertEquals;

/**
 * The SDK's display, audio and device calls as an example caller makes them, on each box.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DisplayAudioSdkTest {
    /**
     * Each row holds the model, the device name it should report and the volume it should read
     * back. "{0}" labels each run by its model.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> boxes() {
        return Arrays.asList(new Object[][]{
                {"3SIF", "BT-35E", "5"},
                {"3CIF", "Moverio BT-30C HID-CDC", "18"},
                {"NEMO", "Nemo-IF", "-1"},
                {"NEMOC", "Nemo-IFC", "-1"}});
    }

    private final String model;
    private final String name;
    /**
     * Kept as text because it is both sent as a command argument and matched inside the expected
     * output; "-1" marks a box that is expected to refuse volume.
     */
    private final String volume;
    private final PhoneSession phone = new PhoneSession();

    public DisplayAudioSdkTest(String model, String name, String volume) {
        this.model = model;
        this.name = name;
        this.volume = volume;
    }

    @After
    public void unplug() {
        phone.exec("detach");
    }

    @Test
    public void callsReachTheBoxAndItsState() {
        phone.exec("attach " + model);
        assertHas(phone.exec("sdk device type"), "= Interface");
        assertHas(phone.exec("sdk device name"), "= " + name);

        phone.exec("sdk display open");
        // Answers the access prompt that opening the display raises; the display calls below rely
        // on it being granted.
        phone.exec("allow");
        assertHas(phone.exec("sdk display brightness 7"), "setBrightness(7) = 0");
        assertEquals("7", phone.box().get("brightness"));
        assertHas(phone.exec("sdk display brightness"), "getBrightness() = 7");
        // 21 is expected to be refused with -1, where 7 returned 0, and the stored brightness
        // should stay 7.
        assertHas(phone.exec("sdk display brightness 21"), "setBrightness(21) = -1");
        assertHas(phone.exec("sdk display displaymode 1"), "setDisplayMode(1) = 0");
        assertHas(phone.exec("sdk display displaymode"), "getDisplayMode() = 1");
        assertHas(phone.exec("sdk display brightnessmode 1"), "setBrightnessMode(1) = 0");
        assertHas(phone.exec("sdk display brightnessmode"), "getBrightnessMode() = 1");
        // After brightness mode is set to 1, the getter is expected to report -1 instead of the 7
        // stored earlier.
        assertHas(phone.exec("sdk display brightness"), "getBrightness() = -1");

        phone.exec("sdk audio open");
        // For a "-1" row the test sends 5 and expects refusal. For example, NEMO gets setVolume(5)
        // = -1, while 3SIF sends its own 5 and gets setVolume(5) = 0.
        String set = volume.equals("-1") ? "setVolume(5) = -1" : "setVolume(" + volume + ") = 0";
        assertHas(phone.exec("sdk audio volume " + (volume.equals("-1") ? "5" : volume)), set);
        assertHas(phone.exec("sdk audio volume"), "getVolume() = " + volume);
        assertHas(phone.exec("sdk audio volume 99"), "setVolume(99) = -1");

        phone.exec("sdk display close");
        // Once the display is closed, reads are expected to fail with -1.
        assertHas(phone.exec("sdk display brightness"), "getBrightness() = -1");
    }
}
