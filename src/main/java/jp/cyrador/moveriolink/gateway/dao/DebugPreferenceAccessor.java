/*
 * Stores two debug choices, the interface box kind and the host kind, as ints in a private
 * preferences file kept apart from the user settings. Each getter returns the first constant of
 * its group when nothing has been stored.
 */
package jp.cyrador.moveriolink.gateway.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class DebugPreferenceAccessor {

    /**
     * Values saved under "select_if"; the setter does not check the range, so any int is stored
     * and read back.
     */
    public static final int IF_3SIF = 0;
    public static final int IF_3CIF = 1;
    public static final int IF_NEMO = 2;

    public static final int HOST_SMART_PHONE = 0;
    public static final int HOST_ALICE = 1;

    private static final String PREF_NAME_DEBUG_SETTINGS = "pref_debug_settings";

    public static void setSelectIf(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_DEBUG_SETTINGS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("select_if", value);

        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public static int getSelectIf(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_DEBUG_SETTINGS, Context.MODE_PRIVATE);

        return preferences.getInt("select_if", IF_3SIF);
    }

    public static void setSelectHost(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_DEBUG_SETTINGS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("select_host", value);

        editor.apply();
    }

    public static int getSelectHost(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_DEBUG_SETTINGS, Context.MODE_PRIVATE);

        return preferences.getInt("select_host", HOST_SMART_PHONE);
    }

}
