/*
 * Checks the overlay dialogs of a running service by changing box state with "box" commands and
 * waiting for the service to notice. The tests cover brightness under a temperature limit, volume
 * above the limit and its release, which notice wins when two changes arrive together, the touch
 * lock, power-save dimming after ten seconds without touch, and shaking to toggle the lock.
 * Notices for temperature, calibration, limits and errors get 6500 ms waits; plain value changes
 * get 1500 ms.
 */
package jp.cyrador.moveriolink.usecase.dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.cyrador.moveriolink.RunningService;
import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The overlay dialogs, the polling notices and the lock on a running 3C-IF service.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayDialogsTest {
    /**
     * Assigned in each test through RunningService.on, since the box type can differ between
     * tests.
     */
    private PhoneSession phone;

    @After
    public void unplug() {
        phone.exec("detach");
    }

    @Test
    public void brightnessFollowsTheBarAndStopsAtTheHeatLimit() {
        phone = RunningService.on("3CIF");
        phone.exec("notify bright");

        phone.exec("seek seek_bar_brightness 15");
        phone.exec("wait 300");
        assertEquals("15", phone.box().get("brightness"));

        // Temperature state 1 is expected to cap brightness: the title changes, and a seek to 20
        // is stored on the box as 17.
        phone.exec("box temp 1");
        phone.exec("wait 6500");
        phone.exec("notify bright");
        String screen = phone.exec("show");
        assertHas(screen, "[textViewTitle] TextView \"Brightness (limited by temperature)\"");
        phone.exec("seek seek_bar_brightness 20");
        phone.exec("wait 300");
        assertEquals("17", phone.box().get("brightness"));

        // A brightness change made on the box side is expected to move the seek bar within the
        // wait.
        phone.exec("box brightness 4");
        phone.exec("wait 1500");
        assertHas(phone.exec("show"), "[seek_bar_brightness] SeekBar 4/20");
    }

    @Test
    public void volumeAboveTheLimitAsksToReleaseIt() {
        phone = RunningService.on("3CIF");
        // With the jack at 0, the volume bar is shown disabled at 10 of 33.
        phone.exec("box jack 0");
        phone.exec("notify volume");
        phone.exec("wait 300");
        assertHas(phone.exec("show"), "[seek_bar_volume] SeekBar 10/33 disabled");
        phone.exec("tap button_close");

        phone.exec("box jack 1");
        phone.exec("notify volume");
        phone.exec("wait 300");
        phone.exec("seek seek_bar_volume 18");
        phone.exec("wait 300");
        assertEquals("18", phone.box().get("volume"));

        // 25 is above the limit, so the box keeps 18 and an OK prompt appears. Only after OK are
        // loudenabled 1 and volume 25 stored.
        phone.exec("seek seek_bar_volume 25");
        phone.exec("wait 500");
        assertHas(phone.exec("show"), "[button_ok] Button \"OK\"");
        assertEquals("18", phone.box().get("volume"));
        phone.exec("tap button_ok");
        phone.exec("wait 500");
        assertEquals("1", phone.box().get("loudenabled"));
        assertEquals("25", phone.box().get("volume"));
        assertHas(phone.exec("show"), "[seek_bar_volume] SeekBar 25/33");
    }

    @Test
    public void boxChangesShowTheirNoticesByPriority() {
        phone = RunningService.on("3CIF");
        // Enabled so that the calibration change below brings up its notice.
        PreferenceAccessor.setSensorNotifyEnabled(RuntimeEnvironment.getApplication(), true);

        phone.exec("box volume 12");
        phone.exec("wait 1500");
        assertHas(phone.exec("show"), "[seek_bar_volume] SeekBar 12/33");

        phone.exec("box calib 3");
        phone.exec("wait 6500");
        assertHas(phone.exec("show"), "\"Sensor accuracy\"");
        phone.exec("tap button_close");

        // Two changes arrive together; the volume limit notice is expected to show instead of the
        // brightness one.
        phone.exec("box temp 2");
        phone.exec("box loud 1");
        phone.exec("wait 6500");
        String screen = phone.exec("show");
        assertHas(screen, "\"Volume limit\"");
        assertFalse(screen, screen.contains("\"Brightness limited\""));
        // After cancelling, the volume limit notice must not come back within the next 6500 ms,
        // even though the box state is unchanged.
        phone.exec("tap button_cancel");
        phone.exec("wait 6500");
        assertFalse(phone.exec("show").contains("\"Volume limit\""));

        // Of the notices these two changes raise, the temperature error is expected to show and
        // the video error not.
        phone.exec("box signal 1");
        phone.exec("box mcu 1");
        phone.exec("wait 6500");
        screen = phone.exec("show");
        assertHas(screen, "\"Temperature error\"");
        assertFalse(screen, screen.contains("\"Video error\""));
    }

    @Test
    public void lockTakesTouchesUntilUnlockedOrACall() {
        phone = RunningService.on("3CIF");

        phone.exec("notify prevention");
        // The lock window takes touches and is dimmed to 0.005.
        assertHas(phone.exec("show"), "overlay window: full screen takes touches dimmed to 0.005");
        phone.exec("touch");
        phone.exec("touch");
        // Three touches on the locked screen are expected to bring up the "Touch lock is on."
        // message.
        phone.exec("touch");
        assertHas(phone.exec("show"), "Touch lock is on.");
        phone.exec("notify prevention");
        assertHas(phone.exec("show"), "overlay window: full screen passes touches\n");

        phone.exec("notify prevention");
        // The call is expected to release the lock without another notify.
        phone.exec("call");
        assertHas(phone.exec("show"), "overlay window: full screen passes touches\n");
    }

    @Test
    public void powerSaveDimsAfterTenSecondsWithoutTouch() {
        phone = RunningService.on("3CIF");

        // 10500 ms is just past the ten-second idle time. The window dims but keeps passing
        // touches.
        phone.exec("wait 10500");
        assertHas(phone.exec("show"), "passes touches dimmed to 0.005");
        phone.exec("touch");
        assertHas(phone.exec("show"), "overlay window: full screen passes touches\n");

        // With power save off, the same idle time must leave the window undimmed.
        PreferenceAccessor.setPowerSaveEnabled(RuntimeEnvironment.getApplication(), false);
        phone.exec("wait 10500");
        assertHas(phone.exec("show"), "overlay window: full screen passes touches\n");
    }

    @Test
    public void shakeTogglesTheLockWhenAutoLockIsOn() {
        phone = RunningService.on("NEMO");

        phone.exec("shake");
        assertHas(phone.exec("show"), "full screen takes touches");
        phone.exec("wait 600");
        phone.exec("shake");
        assertHas(phone.exec("show"), "full screen passes touches");

        // With the shake preference off, shaking must leave the lock off.
        PreferenceAccessor.setShakeLockEnabled(RuntimeEnvironment.getApplication(), false);
        phone.exec("wait 600");
        phone.exec("shake");
        assertHas(phone.exec("show"), "full screen passes touches");
    }
}
