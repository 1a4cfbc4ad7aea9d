/*
 * Keeps five on/off user settings in a private preferences file. Each has a setter that saves
 * through apply and a getter that supplies its own default when the key is absent. Callers can
 * register a listener on the same file to react when any of these settings changes, and must
 * unregister it with the same object.
 */
package jp.cyrador.moveriolink.gateway.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceAccessor {

    private static final String PREF_NAME_SETTINGS = "pref_settings";

    private PreferenceAccessor() {
        // コンストラクタを使用禁止
    }

    public static void setTermOfUseAgreed(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // If this key string changes, a stored agreement is no longer found and isTermOfUseAgreed
        // returns false again.
        editor.putBoolean("term_of_use_v101", value);

        editor.apply();
    }

    public static boolean isTermOfUseAgreed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        // Defaults to false, so until the setter runs the terms count as not agreed.
        return preferences.getBoolean("term_of_use_v101", false);
    }

    public static void setPowerSaveEnabled(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("power_save_enabled", value);

        editor.apply();
    }

    public static boolean isPowerSaveEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        // Defaults to true: power saving is on until explicitly turned off.
        return preferences.getBoolean("power_save_enabled", true);
    }

    public static void setShakeLockEnabled(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("shake_lock_enabled", value);

        editor.apply();
    }

    public static boolean isShakeLockEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        // Defaults to true, like power save.
        return preferences.getBoolean("shake_lock_enabled", true);
    }

    public static void setSensorNotifyEnabled(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sensor_notify_enabled", value);

        editor.apply();
    }

    public static boolean isSensorNotifyEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        // Defaults to false, unlike the other feature switches.
        return preferences.getBoolean("sensor_notify_enabled", false);
    }

    public static void setMobileUseWarningEnabled(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("mobile_use_warning_enabled", value);

        editor.apply();
    }

    public static boolean isMobileUseWarningEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        // Defaults to true.
        return preferences.getBoolean("mobile_use_warning_enabled", true);

    }

    /**
     * Registers on the same "pref_settings" file the setters write, so the listener fires for
     * changes to any key in it. Android's SharedPreferences keeps only a weak reference to the
     * listener, so the caller must hold it for as long as it should fire.
     */
    public static void registerPrefSettingsChangedListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Needs the same listener object that was passed to register; passing another instance leaves
     * the registered one active.
     */
    public static void unregisterPrefSettingsChangedListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {

        SharedPreferences preferences = context.getSharedPreferences(
                PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
