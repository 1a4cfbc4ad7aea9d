/*
 * Sends an on/off auto-brightness setting to the manager as 1 or 0. It retries until the reply is
 * exactly "OK", then passes this command to the callback.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class SetAutoBrightnessCommand implements ICommand {

    public interface Callback {
        void onExecute(SetAutoBrightnessCommand command);
    }

    private int retryCount;

    /**
     * Set once in create. A value of true becomes 1 and false becomes 0, and it is sent the same
     * on every attempt.
     */
    private int parameterAutoBrightness;
    private String result;
    private Callback callback;

    public static SetAutoBrightnessCommand create(Callback callback, boolean isAutoBrightness) {
        return create(callback, isAutoBrightness, 0);
    }

    public static SetAutoBrightnessCommand create(Callback callback, boolean isAutoBrightness, int retryCount) {
        SetAutoBrightnessCommand command = new SetAutoBrightnessCommand();
        command.callback = callback;

        if (isAutoBrightness) {
            command.parameterAutoBrightness = 1;
        } else {
            command.parameterAutoBrightness = 0;
        }

        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // Runs retryCount+1 attempts at most. A negative retryCount sends nothing, yet the
        // callback still runs with a null result.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.setAutoBrightness(parameterAutoBrightness);
            LogUtils.d("param = " + parameterAutoBrightness + ", result = " + result + ", retry = " + i);
            if (isSuccess()) {
                break;
            }
        }

        // Runs after the loop even if every attempt failed.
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
