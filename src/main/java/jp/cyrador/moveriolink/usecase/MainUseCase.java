/*
 * Singleton that owns a full-screen, translucent overlay window and uses it to block touches on
 * the screen and to dim it. setup registers receivers for dialog, screen and call events, adds the
 * overlay only when overlay permission is granted, and then creates the touch monitor and the
 * shake detector. The overlay's LayoutParams hold the shared state: the screen is locked when
 * FLAG_NOT_TOUCHABLE is clear, and dimmed when screenBrightness differs from the no-override
 * value. Lock toggles, dialog broadcasts and preference changes call
 * refreshMonitoringTouchEventStatus, which chooses between triple-touch monitoring, no monitoring
 * and idle monitoring. cleanup undoes what setup registered.
 */
package jp.cyrador.moveriolink.usecase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.dialog.message.ToastDialog;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerConstant;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.usecase.dialog.manager.IDialogDisplayManager;
import jp.cyrador.moveriolink.usecase.smartphone.SPMonitoringTouchEventUseCase;
import jp.cyrador.moveriolink.usecase.smartphone.SPShakeNotifyUseCase;
import jp.cyrador.moveriolink.utility.ApplicationTypeJudgeUtils;
import jp.cyrador.moveriolink.utility.HostJudgeUtils;
import jp.cyrador.moveriolink.utility.LogUtils;

public class MainUseCase {

    /**
     * The window's "no override" sentinel. notifyTouchEvent compares against it to tell whether
     * the screen is currently dimmed.
     */
    private static final float BRIGHTNESS_OVERRIDE_NONE = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    /**
     * Brightness overrides used when dimming, on the 0 to 1 scale of screenBrightness. The larger
     * value is used when HostJudgeUtils.isAlice is true.
     */
    private static final float SCREEN_BRIGHTNESS_DARK = 0.005f;
    private static final float SCREEN_BRIGHTNESS_DARK_ALICE = 0.04f;
    /**
     * The locked set leaves FLAG_NOT_TOUCHABLE off, so the full-screen overlay receives touches
     * instead of the windows below it. isDisplayLocked tests exactly this bit.
     */
    private static final int LOCK_LAYOUT_FLAG = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    /**
     * The unlocked set adds FLAG_NOT_TOUCHABLE, so touches pass through the overlay to whatever
     * lies beneath it.
     */
    private static final int UNLOCK_LAYOUT_FLAG = LOCK_LAYOUT_FLAG
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

    private Context context;

    private WindowManager windowManager;
    /**
     * The overlay view and its params. params is created only when the window service is available
     * and is then read as the lock and brightness state.
     */
    private View view;
    private WindowManager.LayoutParams params;

    private SPMonitoringTouchEventUseCase monitoringTouchEventUseCase;
    private SPShakeNotifyUseCase shakeNotifyUseCase;

    /**
     * Receives the touch monitor's events: idle time dims the screen, a touch while dimmed
     * restores brightness, and a triple touch while locked shows how to unlock.
     */
    private SPMonitoringTouchEventUseCase.Callback spBrightnessCallback = new SPMonitoringTouchEventUseCase.Callback() {
        @Override
        public void notifyNoOperation() {
            LogUtils.m();

            darkenDisplay();
        }

        @Override
        public void notifyTripleTouch() {
            LogUtils.m();

            // 操作ロック時のみキック
            if (!isDisplayLocked()) {
                return;
            }

            // Allows only one hint toast at a time; the field is cleared when that toast is
            // dismissed.
            if (toast != null) {
                return;
            }

            String sMessage;
            // The first line of the message is always the same. The second line explains how to
            // unlock and depends on whether shake lock is in effect.
            if (isShakeLockEnabled()) {// シェイクロック有効時
                sMessage = String.format(Locale.US, "%s\n%s"
                        , MainUseCase.this.context.getString(R.string.message_mistouch_enabled)
                        , MainUseCase.this.context.getString(R.string.message_mistouch_how_to_disable_type1));
            } else {
                sMessage = String.format(Locale.US, "%s\n%s"
                        , MainUseCase.this.context.getString(R.string.message_mistouch_enabled)
                        , MainUseCase.this.context.getString(R.string.message_mistouch_how_to_disable_type2));
            }

            toast = ToastDialog.show(MainUseCase.this.context, sMessage, 5000);
            toast.registerCallback(new AbsHUDialog.Callback() {
                @Override
                public void onDismiss(AbsHUDialog dialog) {
                    // Detaching itself and clearing the field lets the next triple touch show a
                    // new hint.
                    toast.unregisterCallback(this);
                    toast = null;
                }
            });
        }

        @Override
        public void notifyTouchEvent() {
            LogUtils.m();

            // Only darkenDisplay sets any other value, so this test means the screen is dimmed.
            if (params.screenBrightness != BRIGHTNESS_OVERRIDE_NONE) {
                // 画面が暗くなっている時のみキック
                lightenDisplay();
            }
        }
    };
    private ToastDialog toast;

    /**
     * Receives both the show and dismiss broadcasts. Only show brightens the screen, but both
     * re-check monitoring, because the choice depends on whether a dialog is showing.
     */
    private BroadcastReceiver broadcastShowDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogDisplayManagerConstant.ACTION_SHOW_DIALOG.equals(intent.getAction())) {
                // 操作ロック中は画面を明るくしない
                if (!isDisplayLocked()) {
                    // 画面を明るくする
                    lightenDisplay();
                }
            }

            // タッチ操作監視状態を更新
            refreshMonitoringTouchEventStatus();
        }
    };
    /**
     * ACTION_USER_PRESENT arrives after the keyguard is dismissed. ACTION_SCREEN_OFF stops only
     * idle monitoring and leaves triple-touch monitoring as it was.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String sAction = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(sAction)) {// アンロック画面完了直後
                if (!isDisplayLocked()) {// 非操作ロック時の場合
                    lightenDisplay();
                }

                // タッチ操作監視開始
                refreshMonitoringTouchEventStatus();
            } else if (Intent.ACTION_SCREEN_OFF.equals(sAction) && monitoringTouchEventUseCase != null) { // スリープ完了直後
                // タッチ操作監視停止
                monitoringTouchEventUseCase.stopMonitoringTouchEvent(view);
            }
        }
    };
    /**
     * Runs on every preference change, whatever the key, re-checking monitoring and starting or
     * stopping shake detection.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            refreshMonitoringTouchEventStatus();

            if (isShakeLockEnabled()) {
                shakeNotifyUseCase.start();
            } else {
                shakeNotifyUseCase.stop();
            }
        }
    };
    /**
     * While the screen is locked, a ringing call toggles the lock off, which also restores
     * brightness and vibrates. Other call states are only logged.
     */
    private PhoneStateListener phoneCallListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            LogUtils.d("onCallStateChanged state = " + state);
            if (state == TelephonyManager.CALL_STATE_RINGING) {// 電話着信時に操作ロック解除
                // 操作ロック状態の場合のみ処理する
                if (!isDisplayLocked()) {
                    return;
                }

                toggleLockDisplay();
            }
        }
    };

    private static MainUseCase sInstance;

    private MainUseCase(Context context) {
        this.context = context;
    }

    /**
     * Null before setup and after cleanup.
     */
    public static MainUseCase getInstance() {
        return sInstance;
    }

    /**
     * Calls made while an instance exists are ignored, so the context from the first call is kept
     * until cleanup.
     */
    public static void setup(Context context) {
        if (null != sInstance) {
            return;
        }

        sInstance = new MainUseCase(context);
        sInstance.setupInternal();
    }

    private void setupInternal() {
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated without a parent; the view is attached to a window only by the addView call
        // below.
        this.view = View.inflate(this.context, R.layout.application_view, null);

        // LocalBroadcast
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(DialogDisplayManagerConstant.ACTION_SHOW_DIALOG);
        localIntentFilter.addAction(DialogDisplayManagerConstant.ACTION_DISMISS_DIALOG);

        // Listens for the dialog manager's show and dismiss actions through the in-process
        // broadcast bus.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(broadcastShowDialogReceiver, localIntentFilter);

        // Global Broadcast
        IntentFilter globalIntentFilter = new IntentFilter();
        globalIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        globalIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // Registered at runtime on the context, as ACTION_SCREEN_OFF must be. cleanupInternal
        // unregisters it unconditionally, which matches this unconditional registration.
        this.context.registerReceiver(broadcastReceiver, globalIntentFilter);

        TelephonyManager mTelephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != mTelephonyManager) {
            // Call-state listening is skipped when the telephony service is missing.
            mTelephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // オーバーレイ用のレイアウトパラメータ
        if (null == windowManager) {
            // If this early return is taken, params, the monitor and the shake detector all stay
            // null, while the receivers above remain registered.
            return;
        }

        int dTypeApplication;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dTypeApplication = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            dTypeApplication = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The overlay starts unlocked and full screen, so it covers the display but lets every
        // touch through until toggleLockDisplay changes the flags.
        this.params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                dTypeApplication,
                UNLOCK_LAYOUT_FLAG,
                PixelFormat.TRANSLUCENT);

        // Check if there is "Draw Over Other App" permission.
        if (!Settings.canDrawOverlays(this.context)) {
            // Without the permission, params exists but no view is added, and the monitor and
            // shake detector are never created.
            return;
        }

        // オーバーレイビューを追加
        this.windowManager.addView(this.view, this.params);

        // 設定値反映
        PreferenceAccessor.registerPrefSettingsChangedListener(this.context, this.sharedPreferenceChangeListener);

        // タッチ操作監視インスタンス生成
        this.monitoringTouchEventUseCase = new SPMonitoringTouchEventUseCase();
        this.monitoringTouchEventUseCase.setCallback(spBrightnessCallback);

        // Needs monitoringTouchEventUseCase set first; refresh does nothing without it.
        refreshMonitoringTouchEventStatus();

        // シェイクインスタンス生成
        this.shakeNotifyUseCase = new SPShakeNotifyUseCase(this.context);
        // A shake toggles the lock in either direction.
        this.shakeNotifyUseCase.setOnSPShakeCallback(this::toggleLockDisplay);

        // Shake detection starts only when shake lock is in effect; the preference listener starts
        // or stops it on later changes.
        if (isShakeLockEnabled()) {
            shakeNotifyUseCase.start();
        }
    }

    /**
     * Tears down and then drops the singleton, so a later setup builds a new one with a new
     * context.
     */
    public static void cleanup() {
        if (null == sInstance) {
            return;
        }

        sInstance.cleanupInternal();
        sInstance = null;
    }

    private void cleanupInternal() {
        PreferenceAccessor.unregisterPrefSettingsChangedListener(this.context, this.sharedPreferenceChangeListener);

        LocalBroadcastManager.getInstance(this.context)
                .unregisterReceiver(broadcastShowDialogReceiver);
        // Always registered during setup, before any early return, so this call is matched.
        this.context.unregisterReceiver(broadcastReceiver);

        TelephonyManager mTelephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }

        // The shake detector and monitor are null when setup returned early.
        if (null != this.shakeNotifyUseCase) {
            this.shakeNotifyUseCase.stop();
        }

        // Both kinds of monitoring are stopped, whichever one was running.
        if (null != this.monitoringTouchEventUseCase) {
            this.monitoringTouchEventUseCase.stopMonitoringTouchEvent(this.view);
            this.monitoringTouchEventUseCase.stopMonitoringTripleTouchEvent(this.view);
        }

        // removeView throws IllegalArgumentException when the view was never added, as when
        // overlay permission was missing. The exception is logged and teardown continues.
        if (this.windowManager != null && this.view != null) {
            try {
                this.windowManager.removeView(this.view);
            } catch (IllegalArgumentException e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Flips the lock by replacing the whole flags word, pins or releases the screen orientation,
     * vibrates for 100 ms and pushes params to the window.
     */
    public void toggleLockDisplay() {
        // 操作ロック時
        if (isDisplayLocked()) {
            LogUtils.d("UnlockDisplay");
            // 操作が有効になるようにする
            this.params.flags = UNLOCK_LAYOUT_FLAG;
            this.params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            // Must come after the flags change, because refresh reads the lock state from params.
            refreshMonitoringTouchEventStatus();
            // Unlocking restores brightness at once; locking dims the screen.
            lightenDisplay();
        } else {
            LogUtils.d("LockDisplay");
            this.params.flags = LOCK_LAYOUT_FLAG;
            this.params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
            refreshMonitoringTouchEventStatus();
            darkenDisplay();
        }

        Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // VibrationEffect exists only from API 26; older versions use the duration-only call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(100);
            }
        }

        // Applies the flags and orientation to the window. IllegalArgumentException means the view
        // is not attached; it is logged and ignored.
        try {
            this.windowManager.updateViewLayout(this.view, this.params);
        } catch (IllegalArgumentException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Dims the screen by setting the overlay window's screenBrightness override and pushing the
     * change to the window.
     */
    private void darkenDisplay() {
        LogUtils.m();

        if (HostJudgeUtils.isAlice(this.context)) {// Alice操作時
            this.params.screenBrightness = SCREEN_BRIGHTNESS_DARK_ALICE;
        } else {
            this.params.screenBrightness = SCREEN_BRIGHTNESS_DARK;
        }

        try {
            this.windowManager.updateViewLayout(this.view, this.params);
        } catch (IllegalArgumentException e) {
            LogUtils.e(e);
        }
    }

    /**
     * 画面の明るさを既定値に戻す
     */
    private void lightenDisplay() {
        LogUtils.m();

        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
        this.params.screenBrightness = BRIGHTNESS_OVERRIDE_NONE;

        try {
            this.windowManager.updateViewLayout(this.view, this.params);
        } catch (IllegalArgumentException e) {
            LogUtils.e(e);
        }
    }

    /**
     * True when FLAG_NOT_TOUCHABLE is clear: LOCK_LAYOUT_FLAG masks to 0 and gives true, while
     * UNLOCK_LAYOUT_FLAG masks to the flag and gives false. params must not be null.
     */
    private boolean isDisplayLocked() {
        return (this.params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    /**
     * Sets exactly one monitoring mode. The lock takes precedence over a showing dialog, and a
     * showing dialog takes precedence over the power-save setting.
     */
    private void refreshMonitoringTouchEventStatus() {
        // Without the overlay, setup created no monitor and there is nothing to watch.
        if (this.monitoringTouchEventUseCase == null) {
            return;
        }
        // ダイアログ表示中は省電力機能off
        IDialogDisplayManager dialogDisplayManager = DialogDisplayManagerFactory.getInstance();
        boolean isDisplayLocked = isDisplayLocked();
        boolean isDialogShowing = dialogDisplayManager.isDialogShowing();

        // While locked, idle dimming is off and only triple touches are watched, to trigger the
        // unlock hint.
        if (isDisplayLocked) {
            this.monitoringTouchEventUseCase.stopMonitoringTouchEvent(this.view);
            this.monitoringTouchEventUseCase.startMonitoringTripleTouchEvent(this.view);
        } else if (isDialogShowing) {
            this.monitoringTouchEventUseCase.stopMonitoringTouchEvent(this.view);
            this.monitoringTouchEventUseCase.stopMonitoringTripleTouchEvent(this.view);
        } else {
            this.monitoringTouchEventUseCase.stopMonitoringTripleTouchEvent(this.view);

            // When unlocked with no dialog, idle dimming runs only if power saving is enabled.
            if (PreferenceAccessor.isPowerSaveEnabled(this.context)) {
                this.monitoringTouchEventUseCase.startMonitoringTouchEvent(this.view);
            } else {
                this.monitoringTouchEventUseCase.stopMonitoringTouchEvent(this.view);
            }
        }
    }

    /**
     * The Pro check comes first, so the preference is never read for that build.
     */
    private boolean isShakeLockEnabled() {
        // Pro版ではシェイクロックを使用しない
        if (ApplicationTypeJudgeUtils.isPro(this.context)) {
            return false;
        } else {
            return PreferenceAccessor.isShakeLockEnabled(this.context);
        }
    }
}
