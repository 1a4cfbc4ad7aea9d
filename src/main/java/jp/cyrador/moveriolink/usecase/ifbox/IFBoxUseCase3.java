/*
 * Supplies behaviour for a Nemo box. Its current-value task runs seven queries in order: firmware
 * version, display mode, notice status, control value, then auto-brightness, user-sleep and
 * auto-sleep reads. After initialisation only the notice-status polling thread and the monitor
 * start; control value is read once in the initial task and not polled. initializePreference
 * writes the model's auto-sleep flag into the power-save preference. Stopping ends and clears the
 * monitor, then stops every polling thread through the helper.
 */
package jp.cyrador.moveriolink.usecase.ifbox;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.gateway.command.instruction.GetAutoBrightnessCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetAutoSleepCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetCtrlValCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetDisplayModeCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetFWVersionCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetNoticeStatCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetUserSleepCommand;
import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.usecase.command.polling.PollingMonitorUseCase;
import jp.cyrador.moveriolink.usecase.command.polling.PollingThreadHelper;
import jp.cyrador.moveriolink.usecase.task.child.AwaitUsbPermissionTask;
import jp.cyrador.moveriolink.usecase.task.child.GetCurrentValueTask;
import jp.cyrador.moveriolink.usecase.task.child.ITask;
import jp.cyrador.moveriolink.usecase.task.child.MobileUseWarningTask;

/**
 * Nemo用経路処理クラス
 */
public class IFBoxUseCase3 implements IIFBoxUseCase {

    /**
     * Non-null only between startPollingThreads and stopPollingThreads; the null check in stop
     * relies on this.
     */
    private PollingMonitorUseCase pollingMonitorUseCase;

    @Override
    public List<ITask> createInitialTasks(UsbDevice usbDevice) {

        List<ITask> tasks = new ArrayList<>();
        // 1.usbパーミッションの確認を行うTask
        tasks.add(new AwaitUsbPermissionTask());
        // 2.持込み端末に対する警告表示を行うtask
        tasks.add(new MobileUseWarningTask());

        //3.定周期通信ログ・接続時の初期化コマンド描画用コマンド送信用task
        GetCurrentValueTask getCurrentValueTask = new GetCurrentValueTask();
        // The first four queries match the 3CIF list; the three below are added only for this box.
        getCurrentValueTask.addCommand(GetFWVersionCommand.create(null));
        getCurrentValueTask.addCommand(GetDisplayModeCommand.create(null));

        getCurrentValueTask.addCommand(GetNoticeStatCommand.create(null));
        getCurrentValueTask.addCommand(GetCtrlValCommand.create(null));

        // Brightness and sleep settings are read once at connection time alongside the other
        // initial values.
        getCurrentValueTask.addCommand(GetAutoBrightnessCommand.create(null));
        getCurrentValueTask.addCommand(GetUserSleepCommand.create(null));
        getCurrentValueTask.addCommand(GetAutoSleepCommand.create(null));
        tasks.add(getCurrentValueTask);

        return tasks;
    }

    /**
     * Unlike the 3CIF path, no control-value polling thread is started here.
     */
    @Override
    public void startPollingThreads(Context context) {
        // 定周期制御ビット・RUNスイッチ値取得スレッド生成・始動させる
        PollingThreadHelper.startNoticeStatPollingThread(context);
        // 定周期監視スレッド生成・始動させる
        pollingMonitorUseCase = new PollingMonitorUseCase(context);
        pollingMonitorUseCase.begin();
    }

    @Override
    public void stopPollingThreads() {
        // 定周期監視スレッドを停止させる
        if(pollingMonitorUseCase != null){
            pollingMonitorUseCase.end();
            pollingMonitorUseCase = null;
        }
        // 全ての定周期スレッドを停止させる
        PollingThreadHelper.stopAllPollingThread();
    }

    /**
     * Reads the ApplicationData singleton, so ApplicationData.create must have run first; the
     * service creates it on start and calls this after startPollingThreads once initialisation has
     * succeeded.
     */
    public void initializePreference(Context context) {
        //自動スリープ機能を初期化する
        PreferenceAccessor.setPowerSaveEnabled(context,
                ApplicationData.getInstance().getIFModelData().isAutoSleepEnable);
    }
}
