/*
 * Reads the system status from the manager as one integer reply, retrying until the reply parses
 * as a non-negative number or the attempts run out. The callback then receives this command. One
 * of two getters then maps the stored reply through its own number table.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetSystemStatCommand implements ICommand {

    public interface Callback {
        void onExecute(GetSystemStatCommand command);
    }

    /**
     * Counts the extra attempts after the first one, so the loop runs retryCount+1 times.
     */
    private int retryCount;

    private String result;
    private Callback callback;

    public static GetSystemStatCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetSystemStatCommand create(Callback callback, int retryCount) {
        GetSystemStatCommand command = new GetSystemStatCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getSystemStat();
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
     * 0 maps to MUTE and 1 to NO_SIGNAL. Every other value, including -1 for an unparsed reply,
     * maps to DISPLAYING.
     */
    public IFModelData.SystemStatus getSystemStat() {
        int stat = resultToInt(result);

        if (stat == 0) {
            return IFModelData.SystemStatus.MUTE;
        } else if (stat == 1) {
            return IFModelData.SystemStatus.NO_SIGNAL;
        } else {
            return IFModelData.SystemStatus.DISPLAYING;
        }
    }

    /**
     * This getter uses a different table from getSystemStat: 4 maps to MUTE and 2 to NO_SIGNAL.
     * For example, a reply of "2" gives NO_SIGNAL here but DISPLAYING from getSystemStat.
     */
    public IFModelData.SystemStatus getNemoSystemStat() {
        int stat = resultToInt(result);

        if (stat == 4) {
            return IFModelData.SystemStatus.MUTE;
        } else if (stat == 2) {
            return IFModelData.SystemStatus.NO_SIGNAL;
        } else {
            return IFModelData.SystemStatus.DISPLAYING;
        }
    }

    @Override
    public boolean isSuccess() {
        // Any integer of zero or more counts as success. A null, non-numeric or negative reply
        // leads to another attempt.
        return resultToInt(result) >= 0;
    }
}
