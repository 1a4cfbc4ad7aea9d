package jp.cyrador.moveriolink;

import phone.PhoneSession;

import static org.junit.Assert.assertTrue;

/**
 * A phone with the terms agreed and the service running on a box of the given type, past the
 * mobile-use warning.
 */
public final class RunningService {
    private RunningService() {
    }

    public static PhoneSession on(String model) {
        PhoneSession phone = new PhoneSession();
        phone.exec("launch");
        phone.exec("tap button_agree");
        phone.exec("back");
        phone.exec("overlay on");
        phone.exec("attach " + model);
        phone.exec("allow");
        phone.exec("wait 300");
        phone.exec("tap button_close");
        phone.exec("wait 1500");
        assertHas(phone.exec("show"), "[notification_action_Setting]");
        return phone;
    }

    public static void assertHas(String text, String part) {
        assertTrue("expected \"" + part + "\" in:\n" + text, text.contains(part));
    }
}
