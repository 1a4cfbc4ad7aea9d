/*
 * Polls the box's system status. Whenever a successful GetSystemStatCommand reports DISPLAYING, it
 * sends ACTION_DISPLAY_STATE_DISPLAYING through LocalBroadcastManager with no extras. Each cycle
 * queues the command on QueueingCommandExecutor, blocks on a latch until its callback has run,
 * then sleeps one second. It writes nothing into IFModelData and keeps no previous state, so the
 * action goes out on every poll that sees DISPLAYING, not only when the status changes.
 */
package jp.cyrador.moveriolink.usecase.command.polling;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.CountDownLatch;

import jp.cyrador.moveriolink.gateway.command.instruction.GetSystemStatCommand;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.utility.LogUtils;

/**
 * ボックスのディスプレイの状態を確認するポーリングスレッド
 *
 */
public class DisplayStatePollingThread extends AbsPollingThread {

    /**
     * ディスプレイの状態が表示中に変更された場合に実行されるアクションID
     */
    public static final String ACTION_DISPLAY_STATE_DISPLAYING = "jp.cyrador.moveriolink.display_state_displaying";

    /**
     * The class keeps its own reference because the context in AbsPollingThread is private.
     */
    private Context context;

    public DisplayStatePollingThread(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    void executePollingTask() {
        CountDownLatch countDown = new CountDownLatch(1);

        QueueingCommandExecutor.getInstance().queueCommand(
                GetSystemStatCommand.create(getSystemStatCommand -> {
                    if (getSystemStatCommand.isSuccess()) {
                        if (getSystemStatCommand.getSystemStat() == IFModelData.SystemStatus.DISPLAYING) {
                            Intent intent = new Intent(ACTION_DISPLAY_STATE_DISPLAYING);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                    // This line is reached on failure and for any other status as well, so the
                    // wait below ends once the callback has run.
                    countDown.countDown();
                }));

        try {
            countDown.await();
        } catch (InterruptedException e) {
            LogUtils.e(e);
            Thread.currentThread().interrupt();
        }

        try {
            // One second passes between the end of one command and the queueing of the next.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LogUtils.e(e);
            Thread.currentThread().interrupt();
        }

    }

}
