/*
 * Runs device commands one group at a time on a single worker thread. setup must run first: it
 * builds the queue, the callback table and the worker. queueCommand and queueChainCommands then
 * wrap commands into lists and append them to a blocking deque, which the worker drains in order.
 * For a chain, the callback is stored in a table keyed by the list, and the worker removes and
 * calls it on its own thread once the chain stops. release stops the worker, drops pending lists
 * and closes the command manager.
 */
package jp.cyrador.moveriolink.usecase.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import jp.cyrador.moveriolink.gateway.command.instruction.ICommand;
import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

/**
 * キューに入れたコマンドは別スレッドで順に実行されます
 */
public class QueueingCommandExecutor {

    /**
     * インスタンス
     */
    private static QueueingCommandExecutor sInstance;

    /**
     * コマンドキュー
     * キューに１つのコマンドが追加されるたび、弾き出されて実行される
     * 連続する一連のコマンドは、それらを単一のリストとして追加し、アトミックに実行する
     */
    private LinkedBlockingDeque<List<ICommand>> commandQueue;

    private CommandExecutorThread thread;

    private ICommandExecuteManager commandManager;

    /**
     * 連続コマンドと、そのコールバックのマップ
     */
    private Map<List<ICommand>, ChainCommandCallback> chainCommandCallbackTable;

    private QueueingCommandExecutor() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static QueueingCommandExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new QueueingCommandExecutor();
        }
        return sInstance;
    }

    /**
     * 最初にセットアップする必要があります
     *
     * @param commandManager
     */
    public synchronized void setup(ICommandExecuteManager commandManager) {
        // queueCommand and queueChainCommands use commandQueue and chainCommandCallbackTable
        // without null checks, so they need this method to have run first.
        this.commandManager = commandManager;
        commandQueue = new LinkedBlockingDeque<>();
        chainCommandCallbackTable = Collections.synchronizedMap(new HashMap<>());
        // The worker starts only after the queue and table exist, because its first step is take()
        // on the queue.
        thread = new CommandExecutorThread();
        thread.start();
    }

    /**
     * 実行スレッドを止め、キューを空にし、コマンドマネージャを閉じます
     */
    public synchronized void release() {
        if (thread != null) {
            // terminate has to come before interrupt: an interrupt alone is only caught and logged
            // by the worker, and its loop goes on. With the flag already cleared, the worker
            // leaves take() through the catch and then fails the loop test.
            thread.terminate();
            thread.interrupt();
        }
        if (commandQueue != null) {
            commandQueue.clear();
        }
        if (commandManager != null) {
            commandManager.close();
        }
    }

    /**
     * コマンドをキューに入れます。
     */
    public synchronized void queueCommand(ICommand command) {
        LogUtils.d("queue command = " + command);
        // A single command becomes a one-element list so the worker can treat it as a chain. The
        // table holds no entry for that list, so remove returns null and no callback runs.
        List<ICommand> list = new ArrayList<>();
        list.add(command);
        commandQueue.add(list);
    }

    /**
     * 一連のコマンド（連続コマンド）をキューに入れます。
     * 引数のCallbackは当該コマンドが完了してからコールされるので、次のコマンドをキューに入れたい場合にはそちらから実行してください。
     * 連続コマンドの途中でエラーが発生する場合には、当該コマンドより後のコマンドは実行されませんが、後続のコマンドをエラー結果に応じて変更したい場合があるので、その場合にはcallback内で変更処理をしてください。
     * 引数のcallbackはnullでもコールしませんので、コマンドが複数設定されている場合には注意してください
     *
     * @param callback コマンドが完了したときの処理を行うコールバック。
     * @param commands 実行したいコマンド。前から順に実行されます。
     */
    public synchronized void queueChainCommands(ChainCommandCallback callback, ICommand... commands) {
        LogUtils.d("queue chain command = " + Arrays.toString(commands));
        ArrayList<ICommand> list = new ArrayList<>();
        Collections.addAll(list, commands);

        // After the chain runs, the worker takes the callback out by this list, so it is stored
        // before the list is queued. A null callback is stored here but is never called.
        chainCommandCallbackTable.put(list, callback);
        commandQueue.add(list);
    }

    private class CommandExecutorThread extends Thread {

        private volatile boolean threadRunning = true;

        private void terminate() {
            threadRunning = false;
        }

        @Override
        public void run() {
            while (threadRunning) {
                try {
                    List<ICommand> chainCommand = commandQueue.take();//キューに入っていなければここで動作をwaitする

                    // This starts true, so an empty chain reports success. It turns false at the
                    // first command whose isSuccess is false, and the break skips the rest. For
                    // example, in a chain A, B, C where B fails, C never runs and the callback
                    // gets false.
                    boolean continuable = true;
                    for (ICommand command : chainCommand) {
                        command.execute(commandManager);
                        if (command.isSuccess()) {
                            continuable = true;
                        } else {
                            continuable = false;
                            break;
                        }
                    }

                    // 連続コマンドで該当するものがあれば、コールバックを実行する
                    ChainCommandCallback callback = chainCommandCallbackTable.remove(chainCommand);
                    if (callback != null) {
                        callback.onResult(continuable, chainCommand);
                    }

                } catch (InterruptedException e) {
                    LogUtils.e(e);
                    // Restoring the interrupt flag hands control back to the threadRunning test.
                    // release clears that flag before interrupting, so the worker then exits.
                    Thread.currentThread().interrupt();
                }
            }
        }

    }

    /**
     * This is called on the worker thread after a chain stops. continuable is true only if every
     * command ran and reported success. commandGroup is the same list that was queued, so the
     * callback can inspect each command's result.
     */
    public interface ChainCommandCallback {
        void onResult(boolean continuable, List<ICommand> commandGroup);
    }
}
