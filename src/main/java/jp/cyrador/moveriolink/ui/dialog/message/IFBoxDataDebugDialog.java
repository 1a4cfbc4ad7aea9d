/*
 * Overlays a text dump of the current IFModelData values in the top-left corner and refreshes it
 * whenever new polling data arrives. inflateView registers a local broadcast receiver for
 * AbsPollingThread.ACTION_IF_MODEL_NEW_DATA_GOT and fills the text once. Each broadcast then posts
 * setIFBoxDataText again, and dismiss unregisters the receiver before the base dismiss runs. The
 * window takes neither focus nor touches, so it sits over other content without intercepting
 * input.
 */
package jp.cyrador.moveriolink.ui.dialog.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.usecase.command.polling.AbsPollingThread;
import jp.cyrador.moveriolink.utility.UiThreadUtils;

public class IFBoxDataDebugDialog extends AbsHUDialog {


    /**
     * Assigned in inflateView; setIFBoxDataText writes into it, so it has to be set before the
     * first call.
     */
    private EditText editTextLog;
    public IFBoxDataDebugDialog(final Context context) {
        super(context);
        setDismissTimerTimeout(0);
    }

    @Override
    protected View inflateView() {
        final View view =
            View.inflate(context, R.layout.dialog_ifbox_data, null);

        // Registered here and removed only in dismiss, so each inflation needs a matching dismiss
        // to take the receiver off again.
        LocalBroadcastManager.getInstance(context).registerReceiver
            (receiverPollingData, new IntentFilter(
                AbsPollingThread.ACTION_IF_MODEL_NEW_DATA_GOT));

        editTextLog = view.findViewById(R.id.editTextLog);

        // Shows the values already held, so the dialog is not blank while it waits for the next
        // broadcast.
        setIFBoxDataText();

        return view;
    }

    @Override
    public void dismiss() {
        // Unregistered before the base dismiss so that later broadcasts no longer queue updates
        // for the closing view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver
            (receiverPollingData);

        super.dismiss();
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(final int orientation) {

        final WindowManager.LayoutParams params = generateDefaultLayoutParams();

        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable: touches fall through to whatever lies beneath, so this
        // debug overlay never blocks the screen it covers.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        return params;
    }

    /**
     * IFBOXのデータをEditTextにセット
     */
    final void setIFBoxDataText() {
        // Reads the shared data at call time; each call rebuilds the whole text from it.
        final IFModelData ifModelData = ApplicationData.getInstance().getIFModelData();

        // データログの表示
        StringBuilder logData = new StringBuilder();
        logData.append("FWバージョン:").append(ifModelData.fwVersion).append
            ("\n");
        logData.append("明るさ:").append(ifModelData.brightness).append("\n");
        logData.append("音量:").append(ifModelData.volume).append("\n");
        // Enum fields are printed as their ordinal, so the first constant of a type shows as 0,
        // the second as 1, and so on.
        logData.append("2D/3D:").append(ifModelData.displayMode.ordinal()).append("\n");
        logData.append("輝度モード:").append(ifModelData.temperatureMode.ordinal())
            .append("\n");
        logData.append("音量レベル上限通知:").append(ifModelData.loudMode.ordinal())
            .append("\n");
        logData.append("キャリブレーション値:").append(ifModelData.calibrationLvl
            .ordinal()).append("\n");
        logData.append("MCU温度エラー:").append(ifModelData.mcuStatus.ordinal())
            .append("\n");
        logData.append("映像通信エラー:").append(ifModelData
            .displaySignalStatus.ordinal()).append("\n");
        logData.append("デバイス通信エラー(ディスプレイ異常):")
            .append(ifModelData.deviceDisplayStatus.ordinal()).append("\n");
        logData.append("デバイス通信エラー(オーディオ異常):")
            .append(ifModelData.deviceAudioStatus.ordinal()).append("\n");
        logData.append("デバイス通信エラー(センサー異常):")
            .append(ifModelData.deviceSensorStatus.ordinal()).append("\n");
        // The last three entries are booleans and print as true or false.
        logData.append("明るさ自動調整:").append(ifModelData.isAutoBrightnessEnable)
                .append("\n");
        logData.append("タップスクリーンオフ:").
            append(ifModelData.isUserSleepEnable).append("\n");
        logData.append("自動画面オフ(NotOnPerson):")
            .append(ifModelData.isAutoSleepEnable).append("\n");


        // Replaces the whole text, so only the latest snapshot is shown rather than a running
        // history.
        editTextLog.setText(logData.toString());
    }

    /**
     * データ取得ブロードキャストレシーバ
     */
    private BroadcastReceiver receiverPollingData = new
        BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Posts the refresh instead of running it inline; each broadcast queues one
                // rebuild of the text.
                UiThreadUtils.post(IFBoxDataDebugDialog.this::setIFBoxDataText);
            }
        };

}
