/*
 * Sends a volume number to the manager, retrying until the reply is exactly "OK". After each
 * failed attempt, an optional progress callback can stop the retries early. The final callback
 * then receives this command, and the caller can tell a rejected value apart through
 * isInvalidParameterError.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class SetVolumeCommand implements ICommand {

    public interface Callback {
        void onExecute(SetVolumeCommand command);
    }

    /**
     * Called with the zero-based index of each failed attempt, including the last one. Returning
     * true ends the retries at once.
     */
    public interface ProgressErrorCallback {
        boolean onProgressError(SetVolumeCommand command, int retryIndex);
    }

    private int retryCount;

    /**
     * Sent as given, with no range check here. A value the manager rejects shows up in the reply.
     */
    private int parameterVolume;
    private String result;
    private Callback callback;
    private ProgressErrorCallback progressErrorCallback;

    public static SetVolumeCommand create(Callback callback, ProgressErrorCallback progressErrorCallback, int volume) {
        return create(callback, progressErrorCallback, volume, 0);
    }

    public static SetVolumeCommand create(Callback callback, ProgressErrorCallback progressErrorCallback, int volume, int retryCount) {
        SetVolumeCommand command = new SetVolumeCommand();
        command.callback = callback;
        command.progressErrorCallback = progressErrorCallback;
        command.parameterVolume = volume;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        for (int i = 0; i <= retryCount; i++) {
            result = manager.setVolume(parameterVolume);
            LogUtils.d("param = " + parameterVolume + ", result = " + result + ", retry = " + i);

            if (isSuccess()) {
                break;
            }

            // For example, with retryCount 2 and replies "NG 1" then "OK", this runs once with
            // index 0. If it returns false, the second send succeeds and the loop ends.
            if (progressErrorCallback != null) {
                if (progressErrorCallback.onProgressError(this, i)) {
                    break;
                }
            }
        }

        // Runs after the loop whether it ended by success, by the progress callback, or by running
        // out of attempts.
        if (callback != null) {
            callback.onExecute(this);
        }
    }

    @Override
    public boolean isSuccess() {
        return "OK".equals(result);
    }

    /**
     * True only when the last reply is exactly "NG 1". Any other failure, including null, gives
     * false.
     */
    public boolean isInvalidParameterError() {
        return "NG 1".equals(result);
    }
}
