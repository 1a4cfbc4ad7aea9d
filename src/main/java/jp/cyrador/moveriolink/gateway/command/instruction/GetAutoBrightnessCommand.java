/*
 * Reads whether auto brightness is on. It calls the manager up to retryCount + 1 times until the
 * reply is "0" or "1", then hands itself to the callback if one was given. Only the last reply is
 * kept, so both getters reflect the final attempt.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetAutoBrightnessCommand implements ICommand {

    public interface Callback {
        void onExecute(GetAutoBrightnessCommand command);
    }

    private int retryCount;

    private String result;
    private Callback callback;

    public static GetAutoBrightnessCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetAutoBrightnessCommand create(Callback callback, int retryCount) {
        GetAutoBrightnessCommand command = new GetAutoBrightnessCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // i runs from 0 while i <= retryCount. A retryCount of 0 makes one call, and a negative
        // count makes none, which leaves result null and isSuccess false.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getAutoBrightness();
            LogUtils.d("result = " + result + ", retry = " + i);
            if (isSuccess()) {
                break;
            }
        }

        // Called even when every attempt failed.
        if (callback != null) {
            callback.onExecute(this);
        }
    }

    /**
     * True only for the reply "1"; check isSuccess first to tell "0" from a failed read.
     */
    public boolean isAutoBrightnessEnable() {
        return "1".equals(result);
    }

    @Override
    public boolean isSuccess() {
        // Auto brightness: only the exact replies "0" and "1" count.
        return "0".equals(result) || "1".equals(result);
    }
}
