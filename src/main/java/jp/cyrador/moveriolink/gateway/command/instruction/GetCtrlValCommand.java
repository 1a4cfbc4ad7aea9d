/*
 * Reads brightness and volume as one comma-separated reply. Each attempt parses the reply into
 * integers, and the command retries until exactly two numbers come out. The raw reply and the list
 * from the last attempt back the getters and isSuccess. The optional callback is told once the
 * attempts end.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetCtrlValCommand implements ICommand {

    public interface Callback {
        void onExecute(GetCtrlValCommand command);
    }

    private int retryCount;

    private String result;
    private Callback callback;

    /**
     * The reply "brightness,volume" parsed in order; rebuilt on every attempt.
     */
    private List<Integer> values;

    public static GetCtrlValCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetCtrlValCommand create(Callback callback, int retryCount) {
        GetCtrlValCommand command = new GetCtrlValCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getCtrlVal();
            LogUtils.d("result = " + result + ", retry = " + i);

            // A fresh list for each attempt, so numbers from an earlier reply cannot mix with the
            // current one.
            values = new ArrayList<>();
            try {
                // A non-numeric field stops parsing with the list cut short, which fails the size
                // check.
                if (result != null && result.contains(",")) {
                    // Each field is trimmed, so "10, 5" parses to [10, 5]. A reply with no comma,
                    // such as "10", leaves the list empty.
                    for (String s : result.split(",")) {
                        values.add(Integer.parseInt(s.trim()));
                    }
                }
            } catch (NumberFormatException ignored) {
            }

            if (isSuccess()) {
                break;
            }
        }

        if (callback != null) {
            callback.onExecute(this);
        }
    }

    /**
     * -1 when the reply was missing or could not be parsed.
     */
    public int getBrightness() {
        return getValueAtIndex(values, 0);
    }

    public int getVolume() {
        return getValueAtIndex(values, 1);
    }

    @Override
    public boolean isSuccess() {
        // Needs exactly two values. "10,5,3" parses to three and fails, and "10,x" stops at one
        // and fails.
        return result != null && values.size() == 2;
    }
}
