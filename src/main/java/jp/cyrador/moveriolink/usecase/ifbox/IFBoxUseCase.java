/*
 * Supplies connection-box behaviour for devices the factory matches as neither 3CIF nor Nemo.
 * createInitialTasks returns tasks to run in list order: wait for USB permission, show the warning
 * for a brought-in device, then a current-value task seeded with firmware-version and display-mode
 * queries. The polling and preference methods are empty, so no threads are started after
 * initialisation and stopping has nothing to end.
 */
package jp.cyrador.moveriolink.usecase.ifbox;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.gateway.command.instruction.GetDisplayModeCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetFWVersionCommand;
import jp.cyrador.moveriolink.usecase.task.child.AwaitUsbPermissionTask;
import jp.cyrador.moveriolink.usecase.task.child.GetCurrentValueTask;
import jp.cyrador.moveriolink.usecase.task.child.ITask;
import jp.cyrador.moveriolink.usecase.task.child.MobileUseWarningTask;

/**
 * 個別パソコンコネクトボックス用経路処理クラス
 */
public class IFBoxUseCase implements IIFBoxUseCase {

    @Override
    public List<ITask> createInitialTasks(UsbDevice usbDevice) {
        // The list is run in order, so permission must be granted before the warning or any
        // command is sent.
        List<ITask> tasks = new ArrayList<>();
        // 1.usbパーミッションの確認を行うTask
        tasks.add(new AwaitUsbPermissionTask());
        // 2.持込み端末に対する警告表示を行うtask
        tasks.add(new MobileUseWarningTask());

        //3.定周期通信ログ・接続時の初期化コマンド描画用コマンド送信用task
        GetCurrentValueTask getCurrentValueTask = new GetCurrentValueTask();
        // Queries run in the order they are added: firmware version first, then display mode.
        getCurrentValueTask.addCommand(GetFWVersionCommand.create(null));
        getCurrentValueTask.addCommand(GetDisplayModeCommand.create(null));
        tasks.add(getCurrentValueTask);

        return tasks;
    }

    /**
     * 通信スレッドの起動等、アプリケーション終了まで実行すべきを行う<br>
     * 初期化処理成功時実行
     *
     * @param context 呼び出し元context
     */
    public void startPollingThreads(Context context) {
        // このコネクトボックスのシリーズでは通信スレッドを起動しない。
    }

    /**
     * 通信スレッドの停止を行う<br>
     * 初期化処理失敗時など実行
     */
    public void stopPollingThreads() {
        // 起動した通信スレッドがないため、停止するものはない。
    }

    /**
     * This box has no per-box settings to initialise.
     */
    public void initializePreference(Context context) {
        // nop
    }
}
