/*
 * Reads the display mode, mapping the reply "0" to 2D and "1" to 3D. It retries until one of these
 * comes back or the retries are used up, and the optional callback runs after the last attempt.
 * isSuccess is defined through the same mapping, so the getter and isSuccess always agree.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetDisplayModeCommand implements ICommand {

    public interface Callback {
        void onExecute(GetDisplayModeCommand command);
    }

    private int retryCount;

    private String result;
    private Callback callback;

    public static GetDisplayModeCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetDisplayModeCommand create(Callback callback, int retryCount) {
        GetDisplayModeCommand command = new GetDisplayModeCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // retryCount 1 allows two calls, so a first reply of "2" is followed by a second try.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getDisplayMode();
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
     * "0" is 2D, the value SetDisplayModeCommand sends for TYPE2D; "1" is 3D. Anything else,
     * including a failed read, gives null.
     */
    public IFModelData.DisplayMode getDisplayMode() {
        if ("0".equals(result)) {
            return IFModelData.DisplayMode.TYPE2D;
        } else if ("1".equals(result)) {
            return IFModelData.DisplayMode.TYPE3D;
        } else {
            return null;
        }
    }

    @Override
    public boolean isSuccess() {
        // A null result or any reply other than "0" or "1" maps to null here, and so counts as a
        // failure.
        return getDisplayMode() != null;
    }
}
