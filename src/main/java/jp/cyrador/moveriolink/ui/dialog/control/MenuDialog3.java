/*
 * Reduced control menu overlay with a 15 s auto-dismiss. The brightness and settings buttons set
 * history to ADD and open their dialogs through the manager. Display mode and lock act through
 * MenuUseCase2, and close dismisses; there is no volume or redisplay button.
 */
package jp.cyrador.moveriolink.ui.dialog.control;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.view.HUButton;
import jp.cyrador.moveriolink.usecase.dialog.control.MenuUseCase2;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;

public class MenuDialog3 extends AbsHUDialog
{
    public MenuDialog3(Context context)
    {
        super(context);
        setDismissTimerTimeout(15 * 1000);
    }

    @Override
    protected View inflateView()
    {
        View inflatedView = View.inflate(context, R.layout.dialog_menu3, null);
        MenuUseCase2 useCase = new MenuUseCase2();

        GridLayout buttonGridLayout = inflatedView.findViewById(R.id.grid_layout_button);

        HUButton brightnessButton = inflatedView.findViewById(R.id.button_brightness);
        brightnessButton.setOnClickListener(view -> {
            setHistoryType(HISTORY_TYPE_ADD_HISTORY);
            DialogDisplayManagerFactory.getInstance().showBrightnessDialog();
        });

        HUButton settingButton = inflatedView.findViewById(R.id.button_setting);
        settingButton.setOnClickListener(view -> {
            setHistoryType(HISTORY_TYPE_ADD_HISTORY);
            DialogDisplayManagerFactory.getInstance().showSettingsDialog();
        });

        HUButton displayModeButton = inflatedView.findViewById(R.id.button_display_mode);
        displayModeButton.setOnClickListener(view -> {
            // avoid to multiple tap at same time
            displayModeButton.setEnabled(false);
            // The button is re-enabled on success and failure alike, while the notification dialog
            // appears only on success.
            useCase.toggleDisplayMode((isSuccess, displayMode) -> {

                displayModeButton.setEnabled(true);
                // 表示を反映できたら、通知Dialogを出す
                if (isSuccess)
                {
                    DialogDisplayManagerFactory.getInstance().showDisplayModeNotificationDialog();
                }
            });
        });

        HUButton closeButton = inflatedView.findViewById(R.id.button_close);
        // Closing sets no history type, so it stays at the CLEAR value set by showDialog.
        closeButton.setOnClickListener(view -> dismiss());

        HUButton lockButton = inflatedView.findViewById(R.id.button_lock);
        lockButton.setOnClickListener(view -> {
            useCase.toggleLockDisplay();
        });
        return inflatedView;
    }
}
