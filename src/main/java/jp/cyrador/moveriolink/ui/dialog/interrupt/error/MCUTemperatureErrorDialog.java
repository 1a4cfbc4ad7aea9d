/*
 * Shows a device temperature error dialog that asks the use case to stop part of the application
 * as soon as its view is built, and asks it to stop the whole application when the close button is
 * pressed. The button handler captures the same use case instance, so both calls go through one
 * object.
 */
package jp.cyrador.moveriolink.ui.dialog.interrupt.error;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.usecase.dialog.interrupt.error.MCUTemperatureErrorUseCase;
import jp.cyrador.moveriolink.utility.DisplayUtils;

/**
 * デバイス温度異常ダイアログ
 *
 */
public class MCUTemperatureErrorDialog extends AbsHUDialog {
    public MCUTemperatureErrorDialog(Context context) {
        super(context);
        setDismissTimerTimeout(0); // 自動的に閉じない
    }

    @Override
    protected View inflateView() {
        View content = View.inflate(context, R.layout.dialog_error_mcu_temperature, null);

        MCUTemperatureErrorUseCase useCase = new MCUTemperatureErrorUseCase();
        // This runs while the content is being inflated, before any user action, so the partial
        // stop happens every time this view is built.
        useCase.stopApplicationPartialFunction();

        // Close button and callback
        content.findViewById(R.id.button_close).setOnClickListener(clickedView -> {
            dismiss();
            useCase.stopApplication();
        });

        return content;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(int orientation) {
        WindowManager.LayoutParams params = generateDefaultLayoutParams();

        // Set window dimensions
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = DisplayUtils.getPercentWidth(context, 1.0f);
        } else {
            params.width = DisplayUtils.getPercentWidth(context, 0.9f);
        }
        params.gravity = Gravity.CENTER;

        return params;
    }
}
