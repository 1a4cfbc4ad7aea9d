/*
 * Base for overlay panels that are drawn through WindowManager instead of an activity. showDialog
 * checks the draw-over-apps permission, inflates the subclass view and adds it with params from
 * adjustLayoutParams. It then starts an auto-dismiss timer on a main-looper Handler and registers
 * a configuration-change receiver; dismiss undoes these steps and notifies the callbacks. If the
 * view implements DispatchTouchListener, touches pause the timer while pressed and restart it on
 * release. Subclasses supply inflateView and may change the timeout, the layout params and the
 * history type.
 */
package jp.cyrador.moveriolink.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.ui.view.DispatchTouchListener;
import jp.cyrador.moveriolink.utility.LogUtils;

public abstract class AbsHUDialog
{
    /**
     * History types are plain ints read through getHistoryType. showDialog resets the type to
     * CLEAR, and subclasses set ADD just before they open another dialog.
     */
    public static final int HISTORY_TYPE_ADD_HISTORY = 1;
    public static final int HISTORY_TYPE_KEEP_HISTORY = 2;
    public static final int HISTORY_TYPE_CLEAR_HISTORY = 3;

    /**
     * Dialogの表示を消すイベントActionを受け取るインターフェース
     */
    public interface Callback
    {
        /**
         * Dialogの表示を消すイベントActionを受け取るインターフェース
         * @param dialog view表示のDialog
         */
        void onDismiss(AbsHUDialog dialog);
    }

    /**
     * Re-lays out the window only when the orientation differs from the stored one, because
     * ACTION_CONFIGURATION_CHANGED also fires for other changes such as locale or font scale.
     */
    private BroadcastReceiver configurationChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtils.m();
            Configuration config = context.getResources().getConfiguration();
            boolean isScreenOrientationChanged = screenOrientation != config.orientation;

            if (isScreenOrientationChanged)
            {
                screenOrientation = config.orientation;
                LogUtils.d("screen orientation changed = " + screenOrientation);
                WindowManager.LayoutParams params = adjustLayoutParams(screenOrientation);

                windowManager.updateViewLayout(view, params);
            }
        }
    };

    protected Context context;
    protected View view;
    private WindowManager windowManager;
    private Handler handler;
    private List<Callback> callbacks;
    private int screenOrientation;
    private int dismissTimerTimeout;
    private int historyType;

    public AbsHUDialog(Context context)
    {
        this.context = context;

        callbacks = new ArrayList<>();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The default auto-dismiss is 5000 ms. Subclasses override it after calling super, for
        // example 15000 for the menus or 0 to disable it.
        setDismissTimerTimeout(5 * 1000);
    }

    public void registerCallback(Callback callback)
    {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback)
    {
        callbacks.remove(callback);
    }

    public void setHistoryType(int type)
    {
        historyType = type;
    }

    public int getHistoryType()
    {
        return historyType;
    }

    public boolean showDialog()
    {
        LogUtils.m();

        // Each show starts from CLEAR, so an ADD left from a previous showing is not reused.
        historyType = HISTORY_TYPE_CLEAR_HISTORY;

        // A new handler is made on every show. Until this point handler is null, so timer calls
        // made earlier do nothing.
        handler = new Handler(Looper.getMainLooper());
        if (windowManager != null)
        {
            screenOrientation = context.getResources().getConfiguration().orientation;
            WindowManager.LayoutParams params = adjustLayoutParams(screenOrientation);

            // 画面表示の権限確認
            if (Settings.canDrawOverlays(context))
            {

                // Without overlay permission nothing is inflated or registered and showDialog
                // returns false. A later dismiss then finds view null and skips removing the
                // receiver.
                view = inflateView();
                windowManager.addView(view, params);

                // set dispatch listener
                if (view instanceof DispatchTouchListener)
                {
                    ((DispatchTouchListener) view).setOnDispatchTouchListener(event -> {

                        // DOWN and MOVE pause the countdown. UP, CANCEL and every other action
                        // restart the full timeout, so the dialog closes one full timeout after
                        // the last release.
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                        {
                            stopDialogDismissTimer();
                        }
                        else
                        {
                            startDialogDismissTimer();
                        }
                    });
                }

                startDialogDismissTimer();

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
                // The receiver is registered only on this success path. This matches the
                // unregister in dismiss, which runs only while view is non-null.
                context.registerReceiver(configurationChangedReceiver, filter);

                return true;
            }
        }

        return false;
    }

    public void dismiss()
    {
        LogUtils.d("dismiss, class = " + getClass().getName());
        
        // Removing all handler messages cancels a pending timed dismiss, so a manual dismiss is
        // not followed by a second one.
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (view != null)
        {
            context.unregisterReceiver(configurationChangedReceiver);
            windowManager.removeView(view);
            view = null;
        }
        
        // Callbacks fire after the window is removed, over a copy of the list because a callback may
        // unregister itself. Clearing the list means each registration is notified at most once, so
        // callers must register again before the next showDialog.
        for (Callback callback : new ArrayList<>(callbacks))
        {
            callback.onDismiss(this);
        }
        callbacks.clear();
    }

    /**
     * <p>
     *   画面の向きが変わったタイミングでコールされるので、画面の向きに応じたパラメータをセットします。
     *   View表示用のパラメータをそのまま生成して返す場合は、以下をオーバーライドします。
     * </p>
     *
     * @param screenOrientation 画面の表示
     * @return パラメータ、デフォルトで {@link AbsHUDialog#generateDefaultLayoutParams()} の値を返します。
     */
    protected WindowManager.LayoutParams adjustLayoutParams(int screenOrientation)
    {
        return generateDefaultLayoutParams();
    }

    /**
     * 画面表示用のデフォルトのパラメータを作成する
     *
     * @return パラメータ
     */
    protected WindowManager.LayoutParams generateDefaultLayoutParams()
    {
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, and older releases
        // use TYPE_SYSTEM_ALERT. FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the
        // windows behind it.
        int typeFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                       ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                       : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                typeFlag,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;

        return params;
    }

    protected abstract View inflateView();

    /**
     * 一定時間後にDialogを終了するタイマーを設定します。
     *
     * @param timeout Dialogを消すまでの時間(msec)
     */
    protected void setDismissTimerTimeout(int timeout)
    {
        dismissTimerTimeout = timeout;
    }

    /**
     * フィールドとして保存されているタイマーを開始します。(停止後の未開始状態から)
     */
    protected void startDialogDismissTimer()
    {
        LogUtils.d("startDialogDismissTimer dismissTimerTimeout = " + dismissTimerTimeout);
        // A timeout of 0 disables the timer. Removing pending messages first makes a restart reset
        // the countdown: with 5000 ms, a restart at 3 s moves the dismiss from 5 s to 8 s.
        if (dismissTimerTimeout != 0 && handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::dismiss, dismissTimerTimeout);
        }
    }

    /**
     * フィールドとして保存されているタイマーを停止します。
     */
    protected void stopDialogDismissTimer()
    {
        // Uses the same guard as start, so with timeout 0, or before showDialog, this does
        // nothing.
        if (dismissTimerTimeout != 0 && handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
