/*
 * For each of four box models, the tests attach the box and take MainService through USB
 * permission and the warning dialog to its notification menu. They then check what the service
 * read from the box and what each notification button opens or changes. Each row gives the model,
 * the menu button its notification should carry, and whether the service is expected to keep
 * re-reading the box. @Before accepts the terms and grants the overlay, startService() runs first
 * in each test, and @After detaches the box.
 */
package jp.cyrador.moveriolink.usecase.service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

import ifbox.IfBox;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * MainService from the box's attach to its notification menu, for each box type.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MainServiceTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> boxes() {
        // 3SIF gets the prevention button and no polling; 3CIF gets volume; both NEMO models get
        // brightness.
        return Arrays.asList(new Object[][]{
                {"3SIF", "[notification_action_Prevention]", false},
                {"3CIF", "[notification_action_Volume]", true},
                {"NEMO", "[notification_action_Brightness]", true},
                {"NEMOC", "[notification_action_Brightness]", true}});
    }

    private final String model;
    private final String menuButton;
    private final boolean polls;
    private final PhoneSession phone = new PhoneSession();

    public MainServiceTest(String model, String menuButton, boolean polls) {
        this.model = model;
        this.menuButton = menuButton;
        this.polls = polls;
    }

    @Before
    public void agreeToTheTerms() {
        phone.exec("launch");
        phone.exec("tap button_agree");
        phone.exec("back");
        // Granting the overlay here matters, because without it the service stops as soon as it
        // starts.
        phone.exec("overlay on");
    }

    @After
    public void unplug() {
        phone.exec("detach");
    }

    /**
     * Attaches the box and takes the service through permission and warning to its menu.
     */
    private void startService() {
        assertHas(phone.exec("attach " + model), "service started: MainService");
        // Setting the box to 3D before permission is granted is why the service's data shows
        // TYPE3D and why a single settings tap later reads back "0".
        phone.exec("box display 1");
        String screen = phone.exec("show");
        assertHas(screen, "notification 1: \"Starting up…\"");
        // Until permission is allowed, the notification reads "Starting up…" and the USB prompt
        // stays on screen.
        assertHas(screen, "USB permission prompt");

        phone.exec("allow");
        phone.exec("wait 300");
        // The dialog that button_close dismisses must be up, which the cbDrive view marks; the
        // 1500 ms wait gives the service time to reach its menu.
        assertHas(phone.exec("show"), "[cbDrive]");
        phone.exec("tap button_close");
        phone.exec("wait 1500");
    }

    @Test
    public void attachRunsTheServiceToItsMenuAndDetachStopsIt() {
        startService();

        String screen = phone.exec("show");
        assertHas(screen, menuButton);
        assertHas(screen, "[notification_action_Setting]");
        IFModelData data = ApplicationData.getInstance().getIFModelData();
        IfBox box = phone.box();
        // The service's data must carry the same firmware string the box reports.
        assertEquals(box.get("firmware"), data.fwVersion);
        assertEquals(IFModelData.DisplayMode.TYPE3D, data.displayMode);

        if (polls) {
            // 10 is the box's starting brightness, so this shows the service read it.
            assertEquals(10, data.brightness);
            phone.exec("box calib 3");
            // After the box's calibration level changes to 3, the service is expected to have
            // picked it up within 6.5 s and to report LOW.
            phone.exec("wait 6500");
            assertEquals(IFModelData.SensorLvlLevel.LOW, ApplicationData.getInstance().getIFModelData().calibrationLvl);
        }

        // Detaching must stop the service and remove both its overlay window and its notification.
        assertHas(phone.exec("detach"), "service stopped: MainService");
        screen = phone.exec("show");
        assertFalse(screen, screen.contains("overlay window"));
        assertFalse(screen, screen.contains("notification 1"));
    }

    @Test
    public void notificationButtonsOpenTheirDialogs() {
        startService();

        phone.exec("notify settings");
        assertHas(phone.exec("show"), "[switch_walking_warning]");
        phone.exec("tap switch_3d_display");
        phone.exec("wait 300");
        // startService() set display to 1, so one tap on the 3D switch turns it to "0".
        assertEquals("0", phone.box().get("display"));
        phone.exec("tap button_close");

        phone.exec("notify prevention");
        assertHas(phone.exec("show"), "overlay window: full screen takes touches");
        // A second press of prevention toggles the full-screen overlay back from taking touches to
        // passing them.
        phone.exec("notify prevention");
        assertHas(phone.exec("show"), "overlay window: full screen passes touches");

        String bright = phone.exec("notify bright");
        if (model.equals("3SIF")) {
            assertHas(bright, "the notification has no bright button");
        } else {
            // The seek bar shows the box's starting brightness of 10 out of 20, the top value the
            // box accepts for setbright.
            assertHas(phone.exec("show"), "[seek_bar_brightness] SeekBar 10/20");
        }
        String volume = phone.exec("notify volume");
        if (model.equals("3CIF")) {
            phone.exec("wait 300");
            // Only 3CIF offers volume; 10/33 is the box's starting volume over that model's
            // volumeMax of 33.
            assertHas(phone.exec("show"), "[seek_bar_volume] SeekBar 10/33");
        } else {
            assertHas(volume, "the notification has no volume button");
        }
    }
}
