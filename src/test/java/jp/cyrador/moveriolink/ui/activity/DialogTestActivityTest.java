/*
 * Checks DialogTestActivity, where ticking a box type's checkbox lists that type's dialogs as rows
 * and tapping a row opens that dialog in the overlay window. The checkboxes are expected to act as
 * a single choice: ticking Nemo unticks 3SIF and changes the rows. While a dialog is open, the
 * command manager factory is expected to hold a MockCommandExecuteManager, so no real box is
 * needed.
 */
package jp.cyrador.moveriolink.ui.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.cyrador.moveriolink.gateway.command.manager.CommandExecuteManagerFactory;
import jp.cyrador.moveriolink.gateway.command.manager.MockCommandExecuteManager;
import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogTestActivityTest {
    private final PhoneSession phone = new PhoneSession();

    @Test
    public void checkingABoxListsItsDialogsAndARowShowsOne() {
        phone.exec("overlay on");
        phone.exec("start DialogTestActivity");
        assertFalse(phone.exec("show").contains("row "));

        phone.exec("tap checkbox_3SIF");
        String screen = phone.exec("show");
        assertHas(screen, "row \"メニュー\"");
        // The high-temperature error row is listed for Nemo but not for 3SIF.
        assertFalse(screen.contains("row \"高温エラー\""));

        phone.exec("tap checkbox_Nemo");
        screen = phone.exec("show");
        assertHas(screen, "[checkbox_3SIF] CheckBox \"3SIF\" off");
        assertHas(screen, "row \"高温エラー\"");

        // Tapping a row by its label opens that dialog, here the settings one with its tap-mute
        // switch.
        phone.exec("tap 設定");
        screen = phone.exec("show");
        assertHas(screen, "overlay window:");
        assertHas(screen, "[switch_tap_mute]");
        assertTrue(CommandExecuteManagerFactory.getInstance() instanceof MockCommandExecuteManager);
    }

    @Test
    public void aRowShowsNothingWithoutTheOverlayPermission() {
        phone.exec("start DialogTestActivity");
        phone.exec("tap checkbox_3CIF");

        // Without "overlay on" the overlay permission is missing, so this tap must not bring up
        // any window.
        phone.exec("tap メニュー");

        assertFalse(phone.exec("show").contains("overlay window:"));
    }
}
