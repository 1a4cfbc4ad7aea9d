/*
 * Sends an on/off auto-sleep setting to the manager as 1 or 0. It retries until the reply is
 * exactly "OK", then passes this command to the callback whatever the outcome.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class SetAutoSleepCommand implements ICommand {

    public interface Callback {
        void onExecute(SetAutoSleepCommand command);
    }

    private int retryCount;

    /**
     * Set once in create. A value of true becomes 1 and false becomes 0, and it is sent the same
     * on every attempt.
     */
    private int parameterAutoSleep;
    private String result;
    private Callback callback;

    public static SetAutoSleepCommand create(Callback callback, boolean isAutoSleep) {
        return create(callback, isAutoSleep, 0);
    }

    public static SetAutoSleepCommand create(Callback callback, boolean isAutoSleep, int retryCount) {
        SetAutoSleepCommand command = new SetAutoSleepCommand();
        command.callback = callback;

        if (isAutoSleep) {
            command.parameterAutoSleep = 1;
        } else {
            command.parameterAutoSleep = 0;
        }

        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // The loop runs retryCount+1 times at most. For example, retryCount 2 allows three sends,
        // and the loop stops at the first "OK".
        for (int i = 0; i <= retryCount; i++) {
            result = manager.setAutoSleep(parameterAutoSleep);
            LogUtils.d("param = " + parameterAutoSleep + ", result = " + result + ", retry = " + i);
            if (isSuccess()) {
                break;
            }
        }

        // Runs even after every attempt has failed, so the callback should check isSuccess.
        if (callback != null) {
            callback.onExecute(this);
        }
    }

    @Override
    public boolean isSuccess() {
        // Only the exact string "OK" succeeds. Any other reply, including null, fails.
        return "OK".equals(result);
    }
}
