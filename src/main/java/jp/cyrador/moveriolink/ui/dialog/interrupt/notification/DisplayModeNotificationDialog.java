/*
 * Shows the current display mode name, taken from the use case, in a small panel near the lower
 * right of the screen. Unlike the error dialogs, it sets no dismiss timeout and has no close
 * button, and it asks to be kept in history.
 */
package jp.cyrador.moveriolink.ui.dialog.interrupt.notification;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.usecase.dialog.interrupt.notification.DisplayModeNotificationUseCase;
import jp.cyrador.moveriolink.utility.DisplayUtils;

/**
 * 表示モード通知ダイアログ
 *
 */
public class DisplayModeNotificationDialog extends AbsHUDialog {
    public DisplayModeNotificationDialog(Context context) {
        super(context);
        setHistoryType(HISTORY_TYPE_KEEP_HISTORY);
    }

    @Override
    protected View inflateView() {
        View content = View.inflate(context, R.layout.dialog_notification_display_mode, null);

        DisplayModeNotificationUseCase useCase = new DisplayModeNotificationUseCase();

        ((TextView) content.findViewById(R.id.text_view_display_mode)).
                setText(useCase.getDisplayModeString(context));

        return content;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(int orientation) {
        WindowManager.LayoutParams params = generateDefaultLayoutParams();

        // One offset is used for both x and y, so the panel sits the same distance from the end
        // and bottom edges; with END and BOTTOM gravity, x and y count inward from those edges.
        int rescaledDisplaySize = DisplayUtils.getRescaledDisplaySize(context, 0.05f);

        params.gravity = Gravity.END | Gravity.BOTTOM;
        params.x = rescaledDisplaySize;
        params.y = rescaledDisplaySize;

        return params;
    }
}
