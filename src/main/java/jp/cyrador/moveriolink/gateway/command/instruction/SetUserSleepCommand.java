/*
 * Sends an on/off user-sleep setting to the manager as 1 or 0. It retries until the reply is
 * exactly "OK", then passes this command to the callback.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class SetUserSleepCommand implements ICommand {

    public interface Callback {
        void onExecute(SetUserSleepCommand command);
    }

    private int retryCount;

    /**
     * Set once in create. A value of true becomes 1 and false becomes 0, and it is sent the same
     * on every attempt.
     */
    private int parameterUserSleep;
    private String result;
    private Callback callback;

    public static SetUserSleepCommand create(Callback callback, boolean isUserSleep) {
        return create(callback, isUserSleep, 0);
    }

    public static SetUserSleepCommand create(Callback callback, boolean isUserSleep, int retryCount) {
        SetUserSleepCommand command = new SetUserSleepCommand();
        command.callback = callback;

        if (isUserSleep) {
            command.parameterUserSleep = 1;
        } else {
            command.parameterUserSleep = 0;
        }

        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // The loop runs retryCount+1 times at most. A negative retryCount sends nothing, and
        // result stays null.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.setUserSleep(parameterUserSleep);
            LogUtils.d("param = " + parameterUserSleep + ", result = " + result + ", retry = " + i);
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
