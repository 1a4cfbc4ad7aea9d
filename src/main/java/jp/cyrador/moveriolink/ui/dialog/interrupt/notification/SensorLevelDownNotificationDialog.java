/*
 * Shows a notice that sensor processing has fallen behind, built from its own layout with one
 * close button that dismisses it and a centered window sized by orientation.
 */
package jp.cyrador.moveriolink.ui.dialog.interrupt.notification;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.utility.DisplayUtils;

/**
 * センサー処理落ち入り通知ダイアログ
 *
 */
public class SensorLevelDownNotificationDialog extends AbsHUDialog {
    public SensorLevelDownNotificationDialog(Context context) {
        super(context);
        setDismissTimerTimeout(0); // 自動的に閉じない
    }

    @Override
    protected View inflateView() {
        // With a null parent the layout root's own layout attributes are dropped, so width and
        // gravity come only from adjustLayoutParams.
        View content = View.inflate(context, R.layout.dialog_notification_sensor_level_down, null);

        // Close button and callback
        content.findViewById(R.id.button_close).setOnClickListener(clickedView -> dismiss());

        return content;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(int orientation) {
        WindowManager.LayoutParams params = generateDefaultLayoutParams();

        // Set window dimensions
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the width fraction is 1.0, the full display width; every other
            // orientation value takes the 0.9 fraction below.
            params.width = DisplayUtils.getPercentWidth(context, 1.0f);
        } else {
            params.width = DisplayUtils.getPercentWidth(context, 0.9f);
        }
        params.gravity = Gravity.CENTER;

        return params;
    }
}
