/*
 * Shows a notice that brightness has been limited, built from its own layout with one close button
 * that dismisses it; the window is centered and sized by orientation.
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
 * 輝度制限入り通知ダイアログ
 *
 */
public class BrightnessLimitedNotificationDialog extends AbsHUDialog {
    public BrightnessLimitedNotificationDialog(Context context) {
        super(context);
        setDismissTimerTimeout(0); // 自動的に閉じない
    }

    @Override
    protected View inflateView() {
        // With a null parent the layout root's own layout attributes are not applied, so the
        // window width comes from adjustLayoutParams instead.
        View content = View.inflate(context, R.layout.dialog_notification_brightness_limited, null);

        // Close button and callback
        content.findViewById(R.id.button_close).setOnClickListener(clickedView -> dismiss());

        return content;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(int orientation) {
        WindowManager.LayoutParams params = generateDefaultLayoutParams();

        // Set window dimensions
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A fraction of 1.0 asks for the full display width in portrait; every other
            // orientation gets 0.9 below.
            params.width = DisplayUtils.getPercentWidth(context, 1.0f);
        } else {
            params.width = DisplayUtils.getPercentWidth(context, 0.9f);
        }
        params.gravity = Gravity.CENTER;

        return params;
    }
}
