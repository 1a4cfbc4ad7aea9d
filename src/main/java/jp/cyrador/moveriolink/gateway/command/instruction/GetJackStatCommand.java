/*
 * Asks whether the earphone jack is connected. It retries until the reply is "CONNECTED" or
 * "DISCONNECTED", then notifies an optional callback. The last reply drives both isSuccess and
 * isConnected.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetJackStatCommand implements ICommand {

    public interface Callback {
        void onExecute(GetJackStatCommand command);
    }

    private int retryCount;

    private String result;
    private Callback callback;

    public static GetJackStatCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetJackStatCommand create(Callback callback, int retryCount) {
        GetJackStatCommand command = new GetJackStatCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // Stops at the first recognised reply, so "DISCONNECTED" ends the loop as a success, not a
        // retry.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getJackStat();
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
     * True when the earphone jack is in use; false for "DISCONNECTED" and for a failed read.
     */
    public boolean isConnected() {
        return "CONNECTED".equals(result);
    }

    @Override
    public boolean isSuccess() {
        // Matching is exact: "connected" in lower case, or a reply with trailing spaces, fails and
        // leads to another attempt.
        return "CONNECTED".equals(result) || "DISCONNECTED".equals(result);
    }
}
