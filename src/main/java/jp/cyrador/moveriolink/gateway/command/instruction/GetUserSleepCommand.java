/*
 * Reads the user sleep setting from the manager, retrying until the reply is exactly "0" or "1".
 * The callback then receives this command so the caller can read the flag.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetUserSleepCommand implements ICommand {

    public interface Callback {
        void onExecute(GetUserSleepCommand command);
    }

    /**
     * Counts the extra attempts after the first one. The loop runs retryCount+1 times.
     */
    private int retryCount;

    private String result;
    private Callback callback;

    public static GetUserSleepCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetUserSleepCommand create(Callback callback, int retryCount) {
        GetUserSleepCommand command = new GetUserSleepCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getUserSleep();
            LogUtils.d("result = " + result + ", retry = " + i);
            if (isSuccess()) {
                break;
            }
        }

        if (callback != null) {
            callback.onExecute(this);
        }
    }

    /**
     * Only the exact reply "1" means enabled. A failed read, such as a null or odd reply, also
     * gives false, so check isSuccess to tell "off" apart from "unknown".
     */
    public boolean isUserSleepEnable() {
        return "1".equals(result);
    }

    @Override
    public boolean isSuccess() {
        // Matching is exact, so a reply such as " 1" or "01" fails and triggers a retry.
        return result != null && ("0".equals(result) || "1".equals(result));
    }
}
