/*
 * Fetches the firmware version text, with retries, and hands itself to an optional callback when
 * done. No format is checked: any non-empty reply that does not start with "NG" is accepted and
 * returned unchanged.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetFWVersionCommand implements ICommand {

    public interface Callback {
        void onExecute(GetFWVersionCommand command);
    }

    private int retryCount;

    private String result;
    private Callback callback;

    public static GetFWVersionCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetFWVersionCommand create(Callback callback, int retryCount) {
        GetFWVersionCommand command = new GetFWVersionCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // Stops at the first accepted reply. If every attempt fails, result holds the last failed
        // reply, such as an "NG" text, and getFWVersion returns that text rather than null.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getFWVersion();
            LogUtils.d("result = " + result + ", retry = " + i);
            if (isSuccess()) {
                break;
            }
        }

        // Notified after the loop, so check isSuccess before trusting getFWVersion.
        if (callback != null) {
            callback.onExecute(this);
        }
    }

    /**
     * The reply as the box sends it, e.g. "1.0.0"; null when nothing was read.
     */
    public String getFWVersion() {
        return result;
    }

    @Override
    public boolean isSuccess() {
        // Any text but an NG reply counts as a version.
        return result != null && !result.isEmpty() && !result.startsWith("NG");
    }
}
