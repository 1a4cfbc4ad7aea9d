/*
 * Sends a display mode to the manager as a number, retrying until the reply is exactly "OK". The
 * callback then receives this command.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.utility.LogUtils;

public class SetDisplayModeCommand implements ICommand {

    public interface Callback {
        void onExecute(SetDisplayModeCommand command);
    }

    private int retryCount;

    /**
     * Holds the number sent to the manager, which is 0 or 1 as set in create.
     */
    private int parameterDisplayMode;
    private String result;
    private Callback callback;

    public static SetDisplayModeCommand create(Callback callback, IFModelData.DisplayMode displayMode) {
        return create(callback, displayMode, 0);
    }

    public static SetDisplayModeCommand create(Callback callback, IFModelData.DisplayMode displayMode, int retryCount) {
        SetDisplayModeCommand command = new SetDisplayModeCommand();
        command.callback = callback;

        // Only TYPE2D maps to 0. Every other mode, and a null mode too, maps to 1.
        if (displayMode == IFModelData.DisplayMode.TYPE2D) {
            command.parameterDisplayMode = 0;
        } else {
            command.parameterDisplayMode = 1;
        }

        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // The loop runs retryCount+1 times at most. A negative retryCount sends nothing, and
        // result stays null.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.setDisplayMode(parameterDisplayMode);
            LogUtils.d("param = " + parameterDisplayMode + ", result = " + result + ", retry = " + i);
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
