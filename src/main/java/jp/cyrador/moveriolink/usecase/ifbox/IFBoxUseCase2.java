/*
 * Supplies behaviour for a 3CIF box. createInitialTasks returns the same permission and warning
 * steps as the basic box, but its current-value task also reads notice status and control value
 * after the two common queries. After initialisation succeeds, startPollingThreads starts a
 * control-value polling thread, a notice-status polling thread and a monitor. The monitor
 * reference is the only instance state: start creates it, and stop ends and clears it before
 * stopping every polling thread through the helper.
 */
package jp.cyrador.moveriolink.usecase.ifbox;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.gateway.command.instruction.GetCtrlValCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetDisplayModeCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetFWVersionCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetNoticeStatCommand;
import jp.cyrador.moveriolink.usecase.command.polling.PollingMonitorUseCase;
import jp.cyrador.moveriolink.usecase.command.polling.PollingThreadHelper;
import jp.cyrador.moveriolink.usecase.task.child.AwaitUsbPermissionTask;
import jp.cyrador.moveriolink.usecase.task.child.GetCurrentValueTask;
import jp.cyrador.moveriolink.usecase.task.child.ITask;
import jp.cyrador.moveriolink.usecase.task.child.MobileUseWarningTask;

/**
 * 3CIF用経路処理クラス
 */
public class IFBoxUseCase2 implements IIFBoxUseCase {

    /**
     * Set in startPollingThreads and cleared in stopPollingThreads; null means no monitor is
     * running, so stop may be called before start or twice without touching a monitor.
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
        getCurrentValueTask.addCommand(GetFWVersionCommand.create(null));
        getCurrentValueTask.addCommand(GetDisplayModeCommand.create(null));

        // These two reads give the initial values that the polling threads started later keep
        // refreshing.
        getCurrentValueTask.addCommand(GetNoticeStatCommand.create(null));
        getCurrentValueTask.addCommand(GetCtrlValCommand.create(null));
        tasks.add(getCurrentValueTask);

        return tasks;
    }

    /**
     * Threads start first and the monitor last, so the monitor begins with both polling threads
     * already running.
     */
    @Override
    public void startPollingThreads(Context context) {
        // 定周期コマンド送信スレッドを始動させる
        PollingThreadHelper.startCtrlValPollingThread(context);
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
            // Ended before the reference is dropped so the monitor thread is stopped rather than
            // left running unreferenced.
            pollingMonitorUseCase.end();
            pollingMonitorUseCase = null;
        }
        // 全ての定周期スレッドを停止させる
        PollingThreadHelper.stopAllPollingThread();
    }

    public void initializePreference(Context context) {
        // nop
    }
}
