/*
 * Covers the ways MainService fails to start or is stopped after starting: USB permission denied,
 * overlay permission not granted, overlay withdrawn while the warning is open, and a box attached
 * before the terms are accepted. Each test drives PhoneSession with text commands and checks the
 * command output or the rendered screen. The last test shows that agree() must run first for an
 * attach to start anything.
 */
package jp.cyrador.moveriolink.usecase.service;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MainServiceLaunchFailedTest {
    private final PhoneSession phone = new PhoneSession();

    @After
    public void unplug() {
        phone.exec("detach");
    }

    /**
     * Accepts the terms the way a user would. Without this step, attaching a box starts no
     * service.
     */
    private void agree() {
        phone.exec("launch");
        phone.exec("tap button_agree");
        phone.exec("back");
    }

    @Test
    public void deniedUsbPermissionLeadsToGuidancePageTwo() {
        agree();
        // The overlay must be granted before the attach; otherwise the service stops at once, as
        // the next test shows, and the USB denial path is never reached.
        phone.exec("overlay on");
        phone.exec("attach 3CIF");

        String out = phone.exec("deny");

        assertHas(out, "opened MainServiceLaunchFailedActivity");
        assertHas(out, "service stopped: MainService");
        phone.exec("tap buttonOK");
        // After OK, the guidance is expected to open on page 3 of 10.
        assertHas(phone.exec("show"), "pages 3/10");
    }

    @Test
    public void refusedOverlayStopsTheServiceAtOnce() {
        agree();

        // No "overlay on" was sent, so the service is expected to stop right after it starts.
        String out = phone.exec("attach NEMO");

        assertHas(out, "service stopped: MainService");
        assertHas(out, "opened MainServiceLaunchFailedActivity");
        // The service stops before the USB permission prompt is ever shown.
        assertFalse(phone.exec("show").contains("USB permission prompt"));
    }

    @Test
    public void overlayRefusedDuringTheWarningLeavesTheScreenEventsHarmless() {
        agree();
        phone.exec("overlay on");
        phone.exec("attach 3CIF");
        phone.exec("allow");
        phone.exec("overlay off");
        phone.exec("tap button_close");
        phone.exec("wait 1500");

        // With the overlay gone, screen-off and screen-on events must not produce any output
        // containing "error".
        assertFalse(phone.exec("screen off").contains("error"));
        assertFalse(phone.exec("screen on").contains("error"));
    }

    @Test
    public void attachBeforeAgreeingStartsNothing() {
        String out = phone.exec("attach 3SIF");

        assertHas(out, "no enabled activity of the app handles the box");
        assertFalse(out.contains("service started"));
    }
}
