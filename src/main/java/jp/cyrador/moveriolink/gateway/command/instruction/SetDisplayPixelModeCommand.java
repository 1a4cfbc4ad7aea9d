/*
 * Sends a pixel mode to the manager as the string held by the chosen DisplayPixelMode constant. It
 * retries until the reply is exactly "OK", then passes this command to the callback.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class SetDisplayPixelModeCommand implements ICommand {
    public interface Callback {
        void onExecute(SetDisplayPixelModeCommand command);
    }

    private int retryCount;

    /**
     * Must not be null when execute runs, because execute reads its string on every attempt.
     */
    private DisplayPixelMode displayPixelMode;
    private String result;
    private Callback callback;

    public static SetDisplayPixelModeCommand create(Callback callback, DisplayPixelMode displayPixelMode) {
        return create(callback, displayPixelMode, 0);
    }

    public static SetDisplayPixelModeCommand create(Callback callback, DisplayPixelMode displayPixelMode, int retryCount) {
        SetDisplayPixelModeCommand command = new SetDisplayPixelModeCommand();
        command.displayPixelMode = displayPixelMode;
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // The loop runs retryCount+1 times at most, and each attempt sends the same string.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.setDisplayPixelMode(displayPixelMode.string);
            LogUtils.d("param = " + displayPixelMode.string + ",result = " + result + ",retry = " + i);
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

    /**
     * Each constant carries the exact string sent to the manager. TYPE720 sends "on" and TYPE1080
     * sends "off".
     */
    public enum DisplayPixelMode {
        TYPE720("on"),
        TYPE1080("off");

        private String string;

        DisplayPixelMode(String string) {
            this.string = string;
        }
    }
}
