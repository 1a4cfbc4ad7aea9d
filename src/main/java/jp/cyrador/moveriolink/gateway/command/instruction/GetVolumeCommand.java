/*
 * Reads the volume from the manager as one integer reply, retrying until it parses as a
 * non-negative number. The callback then receives this command to read the value.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetVolumeCommand implements ICommand {

    public interface Callback {
        void onExecute(GetVolumeCommand command);
    }

    /**
     * Counts the extra attempts after the first one. The loop runs retryCount+1 times.
     */
    private int retryCount;

    private String result;
    private Callback callback;

    public static GetVolumeCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetVolumeCommand create(Callback callback, int retryCount) {
        GetVolumeCommand command = new GetVolumeCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getVolume();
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
     * Returns -1 when the reply is null or not an integer. A negative reply is passed through as
     * it stands, so test isSuccess before trusting the number.
     */
    public int getVolume() {
        return resultToInt(result);
    }

    @Override
    public boolean isSuccess() {
        // For example, "12" succeeds, while "-3" or "abc" fails and triggers another attempt.
        return resultToInt(result) >= 0;
    }
}
