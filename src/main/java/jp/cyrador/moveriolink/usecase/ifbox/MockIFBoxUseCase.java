/*
 * Used when no USB device is found. It polls like the 3CIF use case: a control-value thread, a
 * notice-status thread and a monitor, started together and stopped together. The initial list has
 * no permission or warning step, only a current-value task reading firmware version, display mode,
 * notice status and control value. The service skips initialisation when it has no device, but its
 * cleanup still calls stopPollingThreads on this object.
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
import jp.cyrador.moveriolink.usecase.task.child.GetCurrentValueTask;
import jp.cyrador.moveriolink.usecase.task.child.ITask;

/**
 * Mock用経路処理クラス
 */
public class MockIFBoxUseCase implements IIFBoxUseCase {

    /**
     * Set when polling starts and cleared when it stops; null means there is no monitor to end.
     */
    private PollingMonitorUseCase pollingMonitorUseCase;

    @Override
    public List<ITask> createInitialTasks(UsbDevice usbDevice) {
        // With no device to ask for permission or warn about, the list holds only the command
        // task.
        List<ITask> tasks = new ArrayList<>();

        //定周期通信ログ・接続時の初期化コマンド描画用コマンド送信用task
        GetCurrentValueTask getCurrentValueTask = new GetCurrentValueTask();
        getCurrentValueTask.addCommand(GetFWVersionCommand.create(null));
        getCurrentValueTask.addCommand(GetDisplayModeCommand.create(null));

        getCurrentValueTask.addCommand(GetNoticeStatCommand.create(null));
        getCurrentValueTask.addCommand(GetCtrlValCommand.create(null));
        tasks.add(getCurrentValueTask);

        return tasks;
    }

    /**
     * Same start order as the 3CIF path: the two polling threads first, then the monitor that
     * watches them.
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
            // Ended before the reference is cleared so the monitor thread does not keep running
            // after stop.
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
