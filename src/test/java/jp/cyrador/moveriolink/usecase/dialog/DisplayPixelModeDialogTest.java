/*
 * Opens the 720p redisplay dialog from DialogTestActivity over a running 3CIF service. Confirming
 * the dialog should switch the box's mode720 on and show "Adjusting the picture…". The notice
 * should stay until the box's system state changes. openTestScreenThenAttach goes through the same
 * steps as RunningService.on, except that it starts the test screen before the box is attached.
 */
package jp.cyrador.moveriolink.usecase.dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The 720p redisplay dialog, which only the dialog test screen opens (no menu offers redisplay),
 * over a running 3C-IF service.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayPixelModeDialogTest {
    private final PhoneSession phone = new PhoneSession();

    @After
    public void unplug() {
        phone.exec("detach");
    }

    /**
     * The order matters. Terms and overlay permission come first, then the test screen, then
     * attach, allow and closing the warning. The 3CIF checkbox is ticked last so that its rows get
     * listed.
     */
    private void openTestScreenThenAttach() {
        phone.exec("launch");
        phone.exec("tap button_agree");
        phone.exec("back");
        phone.exec("overlay on");
        phone.exec("start DialogTestActivity");
        phone.exec("attach 3CIF");
        phone.exec("allow");
        phone.exec("wait 300");
        phone.exec("tap button_close");
        phone.exec("wait 1500");
        phone.exec("tap checkbox_3CIF");
    }

    @Test
    public void redisplayIn720pWaitsUntilTheBoxDisplays() {
        openTestScreenThenAttach();
        // System state 1 is the starting value; moving it to 2 later is what clears the notice.
        phone.exec("box system 1");

        phone.exec("tap 解像度調整");
        phone.exec("tap button_ok");
        // The wait gives the mode change time to reach the box before mode720 is read.
        phone.exec("wait 1500");
        assertEquals("on", phone.box().get("mode720"));
        assertHas(phone.exec("show"), "\"Adjusting the picture…\"");

        phone.exec("box system 2");
        phone.exec("wait 1500");
        assertFalse(phone.exec("show").contains("Adjusting the picture"));
    }
}
