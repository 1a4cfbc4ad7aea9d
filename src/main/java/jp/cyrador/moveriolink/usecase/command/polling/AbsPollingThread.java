/*
 * Base for threads that repeat one polling task until stopped and report new device data through a
 * local broadcast. run calls executePollingTask back to back while the volatile flag is set, and
 * each subclass paces itself by sleeping inside that task. terminate only clears the flag, so the
 * thread ends after the task under way returns.
 */
package jp.cyrador.moveriolink.usecase.command.polling;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import jp.cyrador.moveriolink.gateway.data.IFModelData;

/**
 * ポーリング実行する場合に本クラスを継承して使用してください
 */
public abstract class AbsPollingThread extends Thread {

    /** IFボックスデータが新規データを受け取った場合に実行するアクション */
    public static final String ACTION_IF_MODEL_NEW_DATA_GOT = "jp.cyrador.moveriolink.if_model_new_data_got";

    /** IFボックスデータが変更前に持っていたデータ */
    public static final String EXTRA_PREV_DATA = "extra.prev_data";
    /** IFボックスデータが新規に取得したデータ */
    public static final String EXTRA_NEW_DATA = "extra.new_data";

    private Context context;

    private volatile boolean threadRunning = true;

    public AbsPollingThread(Context context) {
        this.context = context;
    }

    public void terminate() {
        threadRunning = false;
    }

    @Override
    public void run() {
        while (threadRunning) {
            executePollingTask();
        }
    }

    /**
     * ポーリングタスクを実行します
     */
    abstract void executePollingTask();

    /**
     * The receiver in PollingMonitorUseCase reads both extras and ignores the broadcast unless
     * both are present. LocalBroadcastManager delivers it only inside this app.
     */
    protected void sendIFModelNewDataGotBroadcast(IFModelData prevData, IFModelData newData) {
        Intent intent = new Intent(ACTION_IF_MODEL_NEW_DATA_GOT);
        intent.putExtra(EXTRA_PREV_DATA, prevData);
        intent.putExtra(EXTRA_NEW_DATA, newData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
