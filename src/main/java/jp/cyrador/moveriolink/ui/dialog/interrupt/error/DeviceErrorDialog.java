/*
 * Shows a device error dialog whose message reports the display, audio and sensor status codes
 * from the shared IFModelData, and stays open until its close button is pressed. inflateView
 * builds the content and wires the button, while adjustLayoutParams centers the window and sizes
 * it by orientation.
 */
package jp.cyrador.moveriolink.ui.dialog.interrupt.error;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.utility.DisplayUtils;

/**
 * デバイスエラーダイアログ
 *
 */
public class DeviceErrorDialog extends AbsHUDialog {
    public DeviceErrorDialog(Context context) {
        super(context);
        setDismissTimerTimeout(0); // 自動的に閉じない
    }

    @Override
    protected View inflateView() {
        View content = View.inflate(context, R.layout.dialog_error_device, null);

        // The status values are read once here, so the text is a snapshot taken when the view is
        // inflated and does not follow later changes; Locale.US keeps the %d digits in ASCII
        // whatever the device locale is.
        IFModelData ifModelData = ApplicationData.getInstance().getIFModelData();
        ((TextView) content.findViewById(R.id.text_view_message)).
                setText(String.format(Locale.US,
                        "デバイスエラーが検出されました。\ndisplay status = %d\naudio status = %d\nsensor status = %d",
                        ifModelData.deviceDisplayStatus, ifModelData.deviceAudioStatus, ifModelData.deviceSensorStatus));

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
            // Every orientation value other than portrait, including landscape and undefined,
            // takes this 0.9 width fraction.
            params.width = DisplayUtils.getPercentWidth(context, 0.9f);
        }
        params.gravity = Gravity.CENTER;

        return params;
    }
}
