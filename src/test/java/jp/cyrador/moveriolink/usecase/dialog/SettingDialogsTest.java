/*
 * Runs once for each of three box models under Robolectric. Each run starts the service on that
 * model, opens the settings dialog from the notification and reads the rendered screen. It checks
 * the labels the dialog fills from the box, then taps switches and checks each change either in
 * the box's state through phone.box() or in the app's preferences through PreferenceAccessor.
 * Switches that only some models take are checked in branches on the model, and each run detaches
 * the box at the end.
 */
package jp.cyrador.moveriolink.usecase.dialog;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;

import jp.cyrador.moveriolink.RunningService;
import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings dialog of each box type: what it reads from the box and what each switch changes.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SettingDialogsTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> boxes() {
        // Each row holds the model name passed to RunningService.on, the device name the dialog is
        // expected to show, and the system-status code written to the box before the dialog opens.
        return Arrays.asList(new Object[][]{{"3SIF", "30E", "1"}, {"3CIF", "30C", "0"}, {"NEMO", "Nemo", "4"}});
    }

    private final String model;
    private final String deviceName;
    /**
     * The value written to the box's "system" field. The expected status label depends on the
     * model, not only on this code: 3SIF with 1 shows "No signal", while 3CIF with 0 and NEMO with
     * 4 show "Mute".
     */
    private final String muteCode;
    private PhoneSession phone;
    private final Context context = RuntimeEnvironment.getApplication();

    public SettingDialogsTest(String model, String deviceName, String muteCode) {
        this.model = model;
        this.deviceName = deviceName;
        this.muteCode = muteCode;
    }

    @After
    public void unplug() {
        phone.exec("detach");
    }

    @Test
    public void showsTheBoxAndEachSwitchTakesEffect() {
        phone = RunningService.on(model);
        // This must come before "notify settings". The box starts with its model's own code (2 on
        // 3SIF and 3CIF, 0 on NEMO), so without this line the status label would reflect that
        // default.
        phone.exec("box system " + muteCode);
        phone.exec("notify settings");
        phone.exec("wait 300");
        String screen = phone.exec("show");
        assertHas(screen, "[text_view_device] TextView \"" + deviceName + "\"");
        // The firmware is read back from the box rather than written out here, because IfBox
        // reports "1.0." plus the model's ordinal, for example "1.0.0" on 3SIF.
        assertHas(screen, "[text_view_FW_version] TextView \"" + phone.box().get("firmware") + "\"");
        assertHas(screen, "[text_view_status] TextView \"" + (model.equals("3SIF") ? "No signal" : "Mute") + "\"");

        phone.exec("tap switch_3d_display");
        phone.exec("tap switch_auto_lock");
        phone.exec("tap switch_walking_warning");
        phone.exec("tap switch_power_saving");
        // The box is read only after this wait, so the writes the taps cause have time to reach it
        // first.
        phone.exec("wait 300");
        // The box starts with display "0", so "1" shows that the single tap switched 3D on.
        assertEquals("1", phone.box().get("display"));
        // Auto lock and walking warning are expected off after one tap each, so both start
        // enabled.
        assertFalse(PreferenceAccessor.isShakeLockEnabled(context));
        assertFalse(PreferenceAccessor.isMobileUseWarningEnabled(context));

        if (model.equals("NEMO")) {
            // The box starts with autosleep "0", so on NEMO the power-saving switch is expected to
            // write to the box as well as to the preference.
            assertEquals("1", phone.box().get("autosleep"));
            assertTrue(PreferenceAccessor.isPowerSaveEnabled(context));
            phone.exec("tap switch_auto_brightness");
            phone.exec("tap switch_tap_mute");
            phone.exec("wait 300");
            assertEquals("1", phone.box().get("autobright"));
            assertEquals("1", phone.box().get("usersleep"));
        } else {
            // This uses the screen captured before the taps. On the other models the same
            // power-saving tap is expected to leave the preference off.
            assertHas(screen, "[text_view_sensor] TextView \"High\"");
            assertFalse(PreferenceAccessor.isPowerSaveEnabled(context));
        }
        if (model.equals("3CIF")) {
            phone.exec("tap switch_sensor_notification");
            assertTrue(PreferenceAccessor.isSensorNotifyEnabled(context));
        }
        // A fresh screen after all the taps must still show the 3D switch on, so the later taps
        // did not reset it.
        assertHas(phone.exec("show"), "[switch_3d_display] Switch \"3D display\" on");
    }
}
