/*
 * Starts BrightnessActivity through PhoneSession and expects it to close on its own right after
 * opening. Afterwards no activity should be on top, and the instance held in the static
 * mBrightnessActivity should be destroyed.
 */
package jp.cyrador.moveriolink.ui.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSession;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrightnessActivityTest {
    @Test
    public void startsAndClosesItself() {
        PhoneSession phone = new PhoneSession();

        String out = phone.exec("start BrightnessActivity");

        assertTrue(out, out.contains("opened BrightnessActivity\nclosed BrightnessActivity"));
        assertSame(null, phone.topActivity());
        // Because mBrightnessActivity is static, it can still be read after the activity has
        // closed.
        assertTrue(BrightnessActivity.mBrightnessActivity.isDestroyed());
    }
}
