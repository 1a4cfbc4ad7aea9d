/*
 * Sends a brightness number to the manager as given, retrying until the reply is exactly "OK".
 * This command then goes to the callback whether or not the value was accepted.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class SetBrightnessCommand implements ICommand {

    public interface Callback {
        void onExecute(SetBrightnessCommand command);
    }

    private int retryCount;

    private int parameterBrightness;
    private String result;
    private Callback callback;

    public static SetBrightnessCommand create(Callback callback, int brightness) {
        return create(callback, brightness, 0);
    }

    public static SetBrightnessCommand create(Callback callback, int brightness, int retryCount) {
        SetBrightnessCommand command = new SetBrightnessCommand();
        command.callback = callback;
        // Stored without any range check. Whether a value is valid shows only in the manager's
        // reply.
        command.parameterBrightness = brightness;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // The loop runs retryCount+1 times at most. With retryCount 0 there is one attempt and no
        // retry.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.setBrightness(parameterBrightness);
            LogUtils.d("param = " + parameterBrightness + ", result = " + result + ", retry = " + i);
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
