/*
 * Listens for the new-data broadcasts sent by the polling threads and turns differences between
 * the previous and new IFModelData into notification dialogs. begin registers the receiver and end
 * unregisters it, so the two calls must be paired. adaptData compares each broadcast field by
 * field. Brightness and volume show a dialog on any change, while the status fields show one only
 * on a move from one set of states into another. A status that stays the same across polls
 * therefore raises nothing again.
 */
package jp.cyrador.moveriolink.usecase.command.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.ui.dialog.message.IFBoxDataDebugDialog;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.usecase.dialog.manager.IDialogDisplayManager;

/**
 * ポーリング実行されたコマンドが、状態の変化を伝えてきたり、新しい値を持ってきたときに、アプリケーション上の処理を平行して行うクラス
 *
 */
public class PollingMonitorUseCase {

    private Context context;

    private IFBoxDataDebugDialog ifBoxDataDebugDialog;

    public PollingMonitorUseCase(Context context) {
        this.context = context;
    }

    /**
     * ブロードキャストの受信をはじめます
     */
    public void begin() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AbsPollingThread.ACTION_IF_MODEL_NEW_DATA_GOT);

        LocalBroadcastManager.getInstance(context).registerReceiver(receiverNewDataGot, intentFilter);
    }

    /**
     * ブロードキャストの受信をやめます
     */
    public void end() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverNewDataGot);
    }

    /**
     * begin and end both pass this one field, so end unregisters exactly the receiver that begin
     * registered.
     */
    private BroadcastReceiver receiverNewDataGot = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Serializable serializablePrevData = intent.getSerializableExtra(AbsPollingThread.EXTRA_PREV_DATA);
            Serializable serializableNewData = intent.getSerializableExtra(AbsPollingThread.EXTRA_NEW_DATA);

            // A broadcast that lacks either extra is dropped, since adaptData needs both sides to
            // compare.
            if (serializablePrevData == null || serializableNewData == null) {
                return;
            }

            IFModelData prevData = (IFModelData) serializablePrevData;
            IFModelData newData = (IFModelData) serializableNewData;

            PollingMonitorUseCase.this.adaptData(prevData, newData);
        }
    };

    /**
     * Each check looks at one field, comparing its value before and after. The checks are
     * independent, so a single broadcast can show several dialogs when several fields moved.
     */
    private void adaptData(IFModelData prevData, IFModelData newData) {

        IDialogDisplayManager manager = DialogDisplayManagerFactory.getInstance();

        // 明度または音量が変わった場合に通知する（自動明度調整中の明度変更は通知しない）
        if (prevData.brightness != newData.brightness && !newData.isAutoBrightnessEnable) {
            manager.showBrightnessDialog();
        }
        if (prevData.volume != newData.volume) {
            manager.showVolumeDialog();
        }

        // 輝度制限の通知
        if (isAnyOneOf(prevData.temperatureMode, IFModelData.TemperatureMode.NORMAL, IFModelData.TemperatureMode.LIMIT80)
                && isAnyOneOf(newData.temperatureMode, IFModelData.TemperatureMode.LIMIT50)) {
            // For example, NORMAL→LIMIT50 or LIMIT80→LIMIT50 shows the dialog, while
            // LIMIT50→LIMIT50 or LIMIT50→NORMAL does not.
            manager.showBrightnessLimitedNotificationDialog();
        }

        // 最大音量解除値要求情報
        if (isAnyOneOf(prevData.loudMode, IFModelData.LoudMode.NONE)
                && isAnyOneOf(newData.loudMode, IFModelData.LoudMode.EXISTS)) {
            manager.showMaxVolumeReleaseRequestNotificationDialog();
        }

        // センサーレベル低下通知
        if (isAnyOneOf(prevData.calibrationLvl, IFModelData.SensorLvlLevel.HIGH, IFModelData.SensorLvlLevel.MEDIUM)
                && isAnyOneOf(newData.calibrationLvl, IFModelData.SensorLvlLevel.UNCALIBRATED, IFModelData.SensorLvlLevel.RESET, IFModelData.SensorLvlLevel.LOW)) {
            // A drop such as HIGH→LOW or MEDIUM→RESET is reported only if the stored sensor-notify
            // preference is on. No other check here has such a switch.
            if (PreferenceAccessor.isSensorNotifyEnabled(context)) {
                manager.showSensorLevelDownNotificationDialog();
            }
        }

        // MCU異常検知通知
        if (isAnyOneOf(prevData.mcuStatus, IFModelData.McuStatus.NORMAL)
                && isAnyOneOf(newData.mcuStatus, IFModelData.McuStatus.ERROR)) {
            // This fires only on the NORMAL→ERROR step, so an ERROR that persists across polls
            // shows the dialog once.
            manager.showMCUTemperatureErrorDialog();
        }

        // 映像通信異常検知通知
        if (isAnyOneOf(prevData.displaySignalStatus, IFModelData.DisplaySignalStatus.NORMAL)
                && isAnyOneOf(newData.displaySignalStatus, IFModelData.DisplaySignalStatus.NO_SIGNAL, IFModelData.DisplaySignalStatus.DP_LINK_TRAINING)) {
            // Both NO_SIGNAL and DP_LINK_TRAINING count as a signal problem, but only when the
            // previous status was NORMAL.
            manager.showVideoCommunicationErrorDialog();
        }
    }

    /**
     * Matches by any.equals against each target and returns true at the first match. It returns
     * false when nothing matches or when targets is empty.
     */
    private boolean isAnyOneOf(Object any, Object... targets) {
        for (Object target : targets) {
            if (any.equals(target)) {
                return true;
            }
        }
        return false;
    }

}
