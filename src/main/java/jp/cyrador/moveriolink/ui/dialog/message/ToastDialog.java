/*
 * Transient message dialog that can only be created through the static show, which sets the text
 * and timeout on a new instance and then displays it. It sits near the top of the screen with no
 * horizontal offset.
 */
package jp.cyrador.moveriolink.ui.dialog.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.utility.DisplayUtils;

/**
 * 一定時間後に自動で消えるダイアログ
 */

public class ToastDialog extends AbsHUDialog {

    /**
     * Set by show before showDialog is called; inflateView copies it into the message view.
     */
    private String text; 

    /**
     * コンストラクタ
     */
    private ToastDialog(final Context context) {
        super(context);
    }

    @Override
    protected View inflateView() {
        final View view =
            View.inflate(context, R.layout.dialog_toast, null);

        final TextView textViewMessage = view.findViewById
            (R.id.text_view_message);
        textViewMessage.setText(text);

        return view;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(final int orientation) {
        final WindowManager.LayoutParams params = generateDefaultLayoutParams();

        // 画面の横幅の70%
        params.width = DisplayUtils.getRescaledDisplaySize(context, 0.7f);
        // 画面上部から20%
        params.gravity = Gravity.TOP;
        // With TOP gravity, y is an offset down from the top edge, and x at 0 leaves the dialog
        // horizontally unshifted.
        params.x = 0;
        params.y = DisplayUtils.getPercentHeight(context, 0.2f);


        return params;
    }

    /**
     * 引数で渡された値を表示してダイアログを表示
     *
     * @param text    表示する値
     * @param timeout タイムアウト値
     */
    public static ToastDialog show(final Context context, final String text, final int timeout) {

        final ToastDialog dialog = new ToastDialog(context);
        dialog.text = text;
        // The timeout goes straight to the base class's dismiss timer.
        dialog.setDismissTimerTimeout(timeout);

        // ダイアログの表示
        dialog.showDialog();

        return dialog;
    }




}
