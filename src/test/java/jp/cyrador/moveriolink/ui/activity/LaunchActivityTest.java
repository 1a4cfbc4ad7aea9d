/*
 * Follows the terms-of-use screen shown at launch. Its two document buttons open bundled text
 * pages. Agreeing stores the agreement, enables UsbDeviceHandlingActivity2 and opens the
 * MainActivity guidance; disagreeing closes the screen without changing either. The agreement is
 * read back through PreferenceAccessor and the handler's state through PackageManager, so each
 * test checks the stored effect as well as the screens.
 */
package jp.cyrador.moveriolink.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final PhoneSession phone = new PhoneSession();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns PackageManager's enabled setting for the USB handler component. DEFAULT means it was
     * never changed; ENABLED means agreeing turned it on.
     */
    private int usbHandlerState() {
        return context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, UsbDeviceHandlingActivity2.class));
    }

    @Test
    public void firstLaunchShowsTheTermsAndTheirPages() {
        phone.exec("launch");
        String screen = phone.exec("show");
        assertHas(screen, "screen: LaunchActivity \"Terms of use\"");
        assertHas(screen, "[button_agree]");

        phone.exec("tap button_software_license_agreement");
        screen = phone.exec("show");
        // The trailing newline in the expected text makes the match stop exactly at the end of the
        // path.
        assertHas(screen, "WebView file:///android_asset/application/software_license.txt\n");

        phone.exec("back");
        phone.exec("tap button_privacy_statement");
        screen = phone.exec("show");
        assertHas(screen, "WebView file:///android_asset/application/en/privacy.txt\n");

        phone.exec("back");
        assertHas(phone.exec("show"), "[button_disagree]");
    }

    @Test
    public void agreeSavesEnablesTheUsbHandlerAndOpensTheGuidance() {
        // Checked before launch, so the ENABLED state seen later can only come from agreeing.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, usbHandlerState());
        phone.exec("launch");

        String out = phone.exec("tap button_agree");

        assertHas(out, "opened MainActivity");
        assertHas(out, "closed LaunchActivity");
        assertTrue(PreferenceAccessor.isTermOfUseAgreed(context));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, usbHandlerState());

        // a later launch, with no box attached, goes straight to the guidance
        phone.exec("tap buttonNext");
        // Leaves the guidance with no box attached, so the next launch shows what a returning user
        // sees.
        phone.exec("back");
        // With the agreement stored, LaunchActivity is expected to pass straight on to
        // MainActivity without showing the terms.
        out = phone.exec("launch");
        assertHas(out, "opened LaunchActivity");
        assertHas(out, "opened MainActivity");
        assertHas(phone.exec("show"), "screen: MainActivity");
    }

    @Test
    public void disagreeClosesWithoutSaving() {
        phone.exec("launch");

        assertHas(phone.exec("tap button_disagree"), "closed LaunchActivity");

        assertFalse(PreferenceAccessor.isTermOfUseAgreed(context));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, usbHandlerState());
        // Nothing was stored, so the next launch shows the terms again.
        assertHas(phone.exec("launch"), "opened LaunchActivity");
        assertHas(phone.exec("show"), "[button_agree]");
    }
}
