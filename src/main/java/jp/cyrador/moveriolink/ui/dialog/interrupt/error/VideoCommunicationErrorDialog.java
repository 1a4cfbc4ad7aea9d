/*
 * Shows a video communication error dialog from its own layout, with a single close button that
 * dismisses it; the window is centered, full width in portrait and 0.9 of the width otherwise.
 */
package jp.cyrador.moveriolink.ui.dialog.interrupt.error;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.utility.DisplayUtils;

/**
 * ビデオ通信エラーダイアログ
 *
 */
public class VideoCommunicationErrorDialog extends AbsHUDialog {
    public VideoCommunicationErrorDialog(Context context) {
        super(context);
        setDismissTimerTimeout(0); // 自動的に閉じない
    }

    @Override
    protected View inflateView() {
        // The layout must contain a view with id button_close, or findViewById returns null and
        // setting the listener below fails.
        View content = View.inflate(context, R.layout.dialog_error_video_communication, null);

        // Close button and callback
        content.findViewById(R.id.button_close).setOnClickListener(clickedView -> dismiss());

        return content;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(int orientation) {
        WindowManager.LayoutParams params = generateDefaultLayoutParams();

        // Set window dimensions
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = DisplayUtils.getPercentWidth(context, 1.0f);
        } else {
            // Any orientation value other than portrait, such as landscape or undefined, lands
            // here.
            params.width = DisplayUtils.getPercentWidth(context, 0.9f);
        }
        params.gravity = Gravity.CENTER;

        return params;
    }
}
