/*
 * Toggles display mode from the device's current state: it first queues a query, stores the
 * reported mode in the model, then runs the base toggle.
 */
package jp.cyrador.moveriolink.usecase.dialog.control;

import jp.cyrador.moveriolink.gateway.command.instruction.GetDisplayModeCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;

public class MenuUseCase2 extends MenuUseCase {
    @Override
    public void toggleDisplayMode(DisplayModeCallback callback) {
        QueueingCommandExecutor.getInstance().queueCommand(GetDisplayModeCommand.create(command -> {
            if (command.isSuccess()) {
                // modelの更新
                ApplicationData.getInstance().getIFModelData().displayMode = command.getDisplayMode();
                // Runs only after a successful query, so the base toggle works from freshly read
                // state rather than the older cached mode.
                super.toggleDisplayMode(callback);
            }
        }, 3));
    }

    public boolean supportedReDisplayFunction() {
        return false;
    }
}
