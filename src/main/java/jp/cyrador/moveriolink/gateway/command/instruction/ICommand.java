/*
 * Defines the contract every command implements. It also gives two parsing helpers that return -1
 * instead of throwing.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import java.util.List;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;

public interface ICommand {

    void execute(ICommandExecuteManager manager);

    /**
     * A null or non-numeric string gives -1, because Integer.parseInt throws NumberFormatException
     * for both.
     */
    default int resultToInt(String result) {
        try {
            return Integer.parseInt(result);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Catches any exception, so a null list, an index out of range or a null element all give -1.
     */
    default int getValueAtIndex(List<Integer> list, int index) {
        try {
            return list.get(index);
        } catch (Exception ignored) {
            return -1;
        }
    }

    boolean isSuccess();
}
