/*
 * Overlay menu that closes itself after 15 s and wires its buttons to a MenuUseCase. Settings
 * opens the settings dialog through the manager, display mode and lock toggle through the use
 * case, and close dismisses.
 */
package jp.cyrador.moveriolink.ui.dialog.control;

import android.content.Context;
import android.view.View;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.view.HUButton;
import jp.cyrador.moveriolink.usecase.dialog.control.MenuUseCase;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;

public class MenuDialog extends AbsHUDialog
{
    public MenuDialog(Context context)
    {
        super(context);
        setDismissTimerTimeout(15 * 1000);
    }

    @Override
    protected View inflateView()
    {
        View inflatedView = View.inflate(context, R.layout.dialog_menu1, null);
        MenuUseCase useCase = new MenuUseCase();

        HUButton settingButton = inflatedView.findViewById(R.id.button_setting);
        settingButton.setOnClickListener(view -> {
            // ADD is set before the next dialog is shown, so the manager can read it from this
            // dialog; otherwise showDialog leaves it at CLEAR.
            setHistoryType(HISTORY_TYPE_ADD_HISTORY);
            DialogDisplayManagerFactory.getInstance().showSettingsDialog();
        });

        HUButton displayModeButton = inflatedView.findViewById(R.id.button_display_mode);
        displayModeButton.setOnClickListener(view -> {
            // Disabled until the toggle result arrives, whether it succeeded or failed, so taps
            // cannot overlap.
            displayModeButton.setEnabled(false);
            useCase.toggleDisplayMode((isSuccess, displayMode) -> {
                displayModeButton.setEnabled(true);
            });
        });

        HUButton lockButton = inflatedView.findViewById(R.id.button_lock);
        lockButton.setOnClickListener(view -> {
            useCase.toggleLockDisplay();
        });

        HUButton closeButton = inflatedView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(view -> dismiss());

        return inflatedView;
    }
}
