/*
 * Asks the command manager to lift the volume limit, using the text that a Parameter1 value
 * carries. It retries until the reply is exactly "OK" or the retries run out, then hands itself to
 * an optional callback. Instances come from the create factories: execute makes the attempts and
 * isSuccess reads the last reply.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class EnableLoudCommand implements ICommand {

    public interface Callback {
        void onExecute(EnableLoudCommand command);
    }

    /**
     * Each constant carries the text sent for it: GO ("enableLoud Go") releases the volume limit.
     */
    public enum Parameter1 {
        GO("Go");

        private String string;

        Parameter1(String string) {
            this.string = string;
        }
    }

    private int retryCount;

    private Parameter1 parameter1;
    private String result;
    private Callback callback;

    /**
     * No retries, so execute makes exactly one attempt.
     */
    public static EnableLoudCommand create(Callback callback, Parameter1 parameter1) {
        return create(callback, parameter1, 0);
    }

    public static EnableLoudCommand create(Callback callback, Parameter1 parameter1, int retryCount) {
        EnableLoudCommand command = new EnableLoudCommand();
        command.callback = callback;
        command.parameter1 = parameter1;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        // retryCount counts the extra attempts after the first, so a count of 2 makes at most
        // three calls.
        for (int i = 0; i <= retryCount; i++) {
            result = manager.enableLoud(parameter1.string);
            LogUtils.d("param = " + parameter1.string + ", result = " + result + ", retry = " + i);
            if (isSuccess()) {
                break;
            }
        }

        // The callback runs after the last attempt whether or not it succeeded, so it should check
        // isSuccess.
        if (callback != null) {
            callback.onExecute(this);
        }
    }

    @Override
    public boolean isSuccess() {
        return "OK".equals(result);
    }
}
