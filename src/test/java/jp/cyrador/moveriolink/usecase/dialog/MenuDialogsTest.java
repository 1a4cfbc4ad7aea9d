/*
 * Runs once per box type on a service started by RunningService.on. Each run opens the menu dialog
 * with "notify menu" and checks the buttons the box types share, plus one child dialog that
 * differs by type. The display mode button is expected to send mode 1 to the box. The lock button
 * switches the full-screen overlay between taking and passing touches. Closing a child dialog
 * returns to the menu, and closing the menu removes its buttons.
 */
package jp.cyrador.moveriolink.usecase.dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

import jp.cyrador.moveriolink.RunningService;
import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The menu dialog of each box type, opened by a tap on the notification's body.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MenuDialogsTest {
    /**
     * Each row holds the model, the button in that model's menu that opens a child dialog, and a
     * view the child dialog is expected to show.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> boxes() {
        return Arrays.asList(new Object[][]{
                {"3SIF", "button_setting", "[switch_walking_warning]"},
                {"3CIF", "button_volume", "[seek_bar_volume]"},
                {"NEMO", "button_brightness", "[seek_bar_brightness]"}});
    }

    private final String model;
    private final String childButton;
    private final String childView;
    private PhoneSession phone;

    public MenuDialogsTest(String model, String childButton, String childView) {
        this.model = model;
        this.childButton = childButton;
        this.childView = childView;
    }

    @Before
    public void runTheService() {
        // Started fresh before each case, so every box type begins with the service running and
        // the warning already closed.
        phone = RunningService.on(model);
    }

    @After
    public void unplug() {
        phone.exec("detach");
    }

    @Test
    public void menuButtonsActAndClosingAChildReturnsToTheMenu() {
        phone.exec("notify menu");
        phone.exec("tap button_display_mode");
        // The wait lets the display mode command reach the box before its state is read.
        phone.exec("wait 500");
        assertEquals("1", phone.box().get("display"));

        phone.exec("notify menu");
        phone.exec("tap button_lock");
        assertHas(phone.exec("show"), "full screen takes touches");
        // A second tap on the lock is expected to undo the first while the menu stays open.
        phone.exec("tap button_lock");
        assertHas(phone.exec("show"), "full screen passes touches");

        phone.exec("tap " + childButton);
        phone.exec("wait 300");
        assertHas(phone.exec("show"), childView);
        phone.exec("tap button_close");
        assertHas(phone.exec("show"), "[button_lock]");
        // The first close returned from the child dialog to the menu; this second one closes the
        // menu itself.
        phone.exec("tap button_close");
        assertFalse(phone.exec("show").contains("[button_lock]"));
    }
}
