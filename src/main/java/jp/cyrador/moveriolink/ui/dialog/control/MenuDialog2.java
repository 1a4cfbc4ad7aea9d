/*
 * Main control menu overlay with a 15 s auto-dismiss. The brightness, volume, pixel-mode and
 * settings buttons set history to ADD and ask the manager to show their dialog. Display mode and
 * lock act through MenuUseCase2, and close dismisses.
 */
package jp.cyrador.moveriolink.ui.dialog.control;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.view.HUButton;
import jp.cyrador.moveriolink.usecase.dialog.control.MenuUseCase2;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;

public class MenuDialog2 extends AbsHUDialog
{
    public MenuDialog2(Context context)
    {
        super(context);
        setDismissTimerTimeout(15 * 1000);
    }

    @Override
    protected View inflateView()
    {
        View inflatedView = View.inflate(context, R.layout.dialog_menu2, null);
        MenuUseCase2 useCase = new MenuUseCase2();

        GridLayout buttonGridLayout = inflatedView.findViewById(R.id.grid_layout_button);

        HUButton brightnessButton = inflatedView.findViewById(R.id.button_brightness);
        brightnessButton.setOnClickListener(view -> {
            setHistoryType(HISTORY_TYPE_ADD_HISTORY);
            DialogDisplayManagerFactory.getInstance().showBrightnessDialog();
        });

        HUButton volumeButton = inflatedView.findViewById(R.id.button_volume);
        volumeButton.setOnClickListener(view -> {
            setHistoryType(HISTORY_TYPE_ADD_HISTORY);
            DialogDisplayManagerFactory.getInstance().showVolumeDialog();
        });

        HUButton redisplayButton = inflatedView.findViewById(R.id.button_redisplay);

        // The redisplay button exists only when the use case reports support. Otherwise it is
        // removed from the grid, and the layout rearranges the remaining buttons.
        if (useCase.supportedReDisplayFunction())
        {
            redisplayButton.setOnClickListener(view -> {
                setHistoryType(HISTORY_TYPE_ADD_HISTORY);
                DialogDisplayManagerFactory.getInstance().showDisplayPixelModeDialog();
            });
            // When changed720mode is set, the button stays visible but disabled. The flag is read
            // once at inflate time and is not updated while the menu is shown.
            boolean isChange720mode = ApplicationData.getInstance().getIFModelData().changed720mode;
            redisplayButton.setEnabled(!isChange720mode);
        }
        else
        {
            buttonGridLayout.removeView(redisplayButton);
        }

        HUButton settingButton = inflatedView.findViewById(R.id.button_setting);
        settingButton.setOnClickListener(view -> {
            setHistoryType(HISTORY_TYPE_ADD_HISTORY);
            DialogDisplayManagerFactory.getInstance().showSettingsDialog();
        });

        HUButton displayModeButton = inflatedView.findViewById(R.id.button_display_mode);
        displayModeButton.setOnClickListener(view -> {
            // avoid to multiple tap at same time
            displayModeButton.setEnabled(false);
            // The button is re-enabled on every result. Only a successful toggle opens the
            // display-mode notification dialog.
            useCase.toggleDisplayMode((isSuccess, displayMode) -> {

                displayModeButton.setEnabled(true);
                if (isSuccess)
                {
                    DialogDisplayManagerFactory.getInstance().showDisplayModeNotificationDialog();
                }
            });
        });

        HUButton closeButton = inflatedView.findViewById(R.id.button_close);
        // Close dismisses directly and leaves history untouched, unlike the navigation buttons.
        closeButton.setOnClickListener(view -> dismiss());

        HUButton lockButton = inflatedView.findViewById(R.id.button_lock);
        lockButton.setOnClickListener(view -> {
            useCase.toggleLockDisplay();
        });
        return inflatedView;
    }
}
