/*
 * Walks the MainActivity guidance: ten pages moved with Back and Next, each showing a bundled HTML
 * file in a WebView. Also covered are the overlay-permission button, the options menu of license
 * and version pages, and an extra that opens the guidance at a given page. Page numbers in "pages
 * n/10" count from 1, and the file names are numbered differently: page 2 shows index1.html, page
 * 3 shows index2.html and page 10 shows index8.html.
 */
package jp.cyrador.moveriolink.ui.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final PhoneSession phone = new PhoneSession();

    @Test
    public void guidancePagesGoBackAndForthAndFinishCloses() {
        phone.exec("start MainActivity");
        String screen = phone.exec("show");
        assertHas(screen, "screen: MainActivity \"Glasses link\"");
        assertHas(screen, "pages 1/10");
        assertHas(screen, "WebView file:///android_asset/guidance/mobile_use_warning.html\n");
        // On the first page, Back is shown but disabled.
        assertHas(screen, "[buttonBack] Button \"Back\" disabled");

        phone.exec("tap buttonNext");
        screen = phone.exec("show");
        assertHas(screen, "pages 2/10");
        assertHas(screen, "WebView file:///android_asset/guidance/index1.html\n");
        phone.exec("tap buttonBack");
        assertHas(phone.exec("show"), "pages 1/10");

        // Nine taps take page 1 to page 10, the last page. There Next is gone and Finish closes
        // the activity.
        for (int i = 1; i < 10; i++) {
            phone.exec("tap buttonNext");
        }
        screen = phone.exec("show");
        assertHas(screen, "pages 10/10");
        assertHas(screen, "WebView file:///android_asset/guidance/index8.html\n");
        assertFalse(screen.contains("[buttonNext]"));
        assertHas(phone.exec("tap buttonFinish"), "closed MainActivity");
    }

    @Test
    public void overlayButtonOpensTheSystemSettingAndKeepsTheGuidance() {
        phone.exec("start MainActivity");
        phone.exec("tap buttonNext");
        phone.exec("tap buttonNext");

        String out = phone.exec("tap buttonSettings");

        // The system settings screen is opened for this app's package. The test then grants the
        // permission as a user would and goes back.
        assertHas(out, "system screen: android.settings.action.MANAGE_OVERLAY_PERMISSION package:jp.cyrador.moveriolink");
        phone.exec("overlay on");
        phone.exec("back");
        // Coming back must leave the guidance where it was, on page 3 with index2.html.
        assertHas(phone.exec("show"), "WebView file:///android_asset/guidance/index2.html\n");
    }

    @Test
    public void eachMenuItemOpensItsPage() {
        phone.exec("start MainActivity");
        String[][] pages = {
                {"menu_open_source_license", "licenses.html"},
                {"menu_software_license", "application/software_license.txt"},
                {"menu_privacy_statement", "application/en/privacy.txt"},
                {"menu_app_version", "appversion.html"}};
        for (String[] page : pages) {
            phone.exec("menu " + page[0]);
            assertHas(phone.exec("show"), "WebView file:///android_asset/" + page[1] + "\n");
        }
        // After all four menu pages, a single back returns to the guidance with Next showing.
        phone.exec("back");
        assertHas(phone.exec("show"), "[buttonNext]");
    }

    @Test
    public void permissionErrorOpensOnPageTwo() {
        // REASON_FOR_DISPLAY_GUIDANCE=1 is expected to open the page the screen counts as 3 of 10,
        // the one with the overlay settings button.
        phone.exec("start MainActivity REASON_FOR_DISPLAY_GUIDANCE=1");

        String screen = phone.exec("show");

        assertHas(screen, "pages 3/10");
        assertHas(screen, "[buttonSettings]");
    }
}
