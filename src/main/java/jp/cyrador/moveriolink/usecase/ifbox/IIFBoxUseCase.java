package jp.cyrador.moveriolink.usecase.ifbox;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.List;

import jp.cyrador.moveriolink.usecase.task.child.ITask;

/**
 * IFBOX用ユースケースクラスインターフェース
 */
public interface IIFBoxUseCase {
    /**
     * 初期化処理を作成する<br>
     * 直列で実行されるタスク・並列で実行されるタスクを生成する
     *
     * @param usbDevice 接続しているUSBデバイス
     * @return 直列で行うタスクリスト
     */
    List<ITask> createInitialTasks(UsbDevice usbDevice);

    /**
     * 通信スレッドの起動等、アプリケーション終了まで実行すべきを行う<br>
     * 初期化処理成功時実行
     *
     * @param context 呼び出し元context
     */
    void startPollingThreads(Context context);

    /**
     * 通信スレッドの停止を行う<br>
     * 初期化処理失敗時など実行
     */
    void stopPollingThreads();

    /**
     * iFBoxごとの各種設定値初期化処理
     * @param context 呼び出し元context
     */
    void initializePreference(Context context);
}
