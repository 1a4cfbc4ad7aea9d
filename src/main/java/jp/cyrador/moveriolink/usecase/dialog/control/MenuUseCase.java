/*
 * Switches the device between 2D and 3D display modes by queueing a set command, and forwards
 * display-lock toggling to MainUseCase.
 */
package jp.cyrador.moveriolink.usecase.dialog.control;

import jp.cyrador.moveriolink.gateway.command.instruction.SetDisplayModeCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.usecase.MainUseCase;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.utility.UiThreadUtils;

public class MenuUseCase {

    public interface DisplayModeCallback {

        void onResult(boolean isSuccess, IFModelData.DisplayMode displayMode);

    }

    /**
     * The target is the opposite of the cached mode: TYPE2D becomes TYPE3D, and any other value,
     * including null, becomes TYPE2D.
     */
    public void toggleDisplayMode(DisplayModeCallback callback) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        IFModelData.DisplayMode displayMode;
        if (model.displayMode == IFModelData.DisplayMode.TYPE2D) {
            displayMode = IFModelData.DisplayMode.TYPE3D;
        } else {
            displayMode = IFModelData.DisplayMode.TYPE2D;
        }

        // Copied to a local that is never reassigned, because displayMode is assigned in two
        // branches and so cannot be captured by the lambda.
        IFModelData.DisplayMode newDisplayMode = displayMode;
        QueueingCommandExecutor.getInstance().queueCommand(SetDisplayModeCommand.create(command -> {
            if (command.isSuccess()) {
                model.displayMode = newDisplayMode;
            }
            if (callback != null) {
                // The callback gets the requested mode even when the command failed, while the
                // cached mode changes only on success.
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess(), newDisplayMode));
            }
        }, displayMode, 3));
    }

    public void toggleLockDisplay() {
        MainUseCase.getInstance().toggleLockDisplay();
    }
}
