/*
 * Settings overlay that never closes by itself. It shows device name, firmware version, system and
 * sensor status, and switches for 3D mode, power saving, auto lock and mobile-use warning. Status
 * views and the 3D switch first show cached values from SettingUseCase and are refreshed when the
 * use case's callbacks report. The preference switches read and write PreferenceAccessor directly.
 * Close returns to the previous dialog through the manager, and in portrait the window height is
 * capped.
 */
package jp.cyrador.moveriolink.ui.dialog.control;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.view.HUButton;
import jp.cyrador.moveriolink.ui.view.HUSwitch;
import jp.cyrador.moveriolink.usecase.dialog.control.SettingUseCase;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.utility.ApplicationTypeJudgeUtils;
import jp.cyrador.moveriolink.utility.DisplayUtils;

public class SettingDialog extends AbsHUDialog
{
    public SettingDialog(Context context)
    {
        super(context);

        // 設定画面は自動で閉じないようにする
        setDismissTimerTimeout(0);
    }

    @Override
    protected View inflateView()
    {
        View inflatedView = View.inflate(context, R.layout.dialog_setting1, null);
        SettingUseCase settingUseCase = new SettingUseCase(context);

        TextView deviceTextView = inflatedView.findViewById(R.id.text_view_device);
        deviceTextView.setText(settingUseCase.getDeviceName(context));

        // FW version
        TextView firmVerTextView = inflatedView.findViewById(R.id.text_view_FW_version);
        firmVerTextView.setText(settingUseCase.getFWVersion());

        // 初期値の設定とコールバック登録
        TextView statTextView = inflatedView.findViewById(R.id.text_view_status);
        // The cached string is shown at once and then replaced when the callback delivers the
        // queried status, whatever isSuccess is.
        statTextView.setText(settingUseCase.getSystemStatString());
        settingUseCase.getSystemStat(context, (isSuccess, systemStat) -> statTextView.setText(systemStat));

        // 3D ON/OFF
        final HUSwitch displayModeSwitch = inflatedView.findViewById(R.id.switch_3d_display);
        displayModeSwitch.setChecked(settingUseCase.is3DMode());
        settingUseCase.getDisplayMode((isSuccess, displayMode) -> {
            displayModeSwitch.setChecked(displayMode == IFModelData.DisplayMode.TYPE3D);
        });
        displayModeSwitch.setOnClickListener(view -> {

            // The next mode comes from the use case's current state, not from the switch's checked
            // state; for example, 3D now gives a 2D request.
            IFModelData.DisplayMode nextDisplayMode = settingUseCase.is3DMode()
                    ? IFModelData.DisplayMode.TYPE2D
                    : IFModelData.DisplayMode.TYPE3D;

            displayModeSwitch.setEnabled(false);
            // After the result the switch is resynced to is3DMode, so a failed change snaps the
            // toggle back. The switch stays disabled until then.
            settingUseCase.setDisplayMode(isSuccess -> {
                displayModeSwitch.setChecked(settingUseCase.is3DMode());
                displayModeSwitch.setEnabled(true);
            }, nextDisplayMode);
        });

        // Sensor Stat
        TextView sensorStatTextView = inflatedView.findViewById(R.id.text_view_sensor);
        sensorStatTextView.setText(settingUseCase.getSensorStatString());
        settingUseCase.getSensorStat(
                context, (isSuccess, sensorStat) -> sensorStatTextView.setText(sensorStat));

        // Power Saving switch
        final HUSwitch powerSavingSwitch = inflatedView.findViewById(R.id.switch_power_saving);
        powerSavingSwitch.setChecked(PreferenceAccessor.isPowerSaveEnabled(context));
        // Each check change is written to preferences at once; there is no separate save or cancel
        // step.
        powerSavingSwitch.setOnCheckedChangeListener(
                (button, isChecked) -> {
                    PreferenceAccessor.setPowerSaveEnabled(SettingDialog.this.context,
                                                           isChecked);
                });

        // Auto Lock switch
        if (ApplicationTypeJudgeUtils.isPro(context))
        {
            // Hide Miss touch
            View missTouchLayout = inflatedView.findViewById(R.id.layout_miss_touch);
            // In the pro variant the whole miss-touch row is hidden, and the auto-lock switch
            // never gets a listener.
            missTouchLayout.setVisibility(View.GONE);
        }
        else
        {
            final HUSwitch autoLockSwitch = inflatedView.findViewById(R.id.switch_auto_lock);
            autoLockSwitch.setChecked(PreferenceAccessor.isShakeLockEnabled(context));
            autoLockSwitch.setOnCheckedChangeListener(
                    (button, isChecked) -> {PreferenceAccessor.setShakeLockEnabled(
                            SettingDialog.this.context, isChecked);
            });
        }

        // Mobile warning switch
        final HUSwitch warningSwitch = inflatedView.findViewById(R.id.switch_walking_warning);
        warningSwitch.setChecked(PreferenceAccessor.isMobileUseWarningEnabled(context));
        warningSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            PreferenceAccessor.setMobileUseWarningEnabled(SettingDialog.this.context, isChecked);
        });

        // close button
        HUButton closeButton = inflatedView.findViewById(R.id.button_close);
        closeButton.setOnClickListener((button) -> {
            // Closing delegates to the manager's backPreviousDialog instead of dismissing
            // directly.
            DialogDisplayManagerFactory.getInstance().backPreviousDialog();
        });

        return inflatedView;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(int screenOrientation)
    {
        WindowManager.LayoutParams windowLayoutParams = generateDefaultLayoutParams();

        // Only portrait is adjusted: the height is the smaller of 60 % of the screen height and
        // the dimension cap. For example, 60 % of 2000 px is 1200, and a 900 px cap gives 900.
        // Landscape keeps the base wrap-content size.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            int maxHeight = (int) context
                                    .getResources()
                                    .getDimension(R.dimen.dialog_setting2_max_height);

            windowLayoutParams.x = 0;
            windowLayoutParams.y = DisplayUtils.getRescaledDisplaySize(context, 0.2f);
            windowLayoutParams.height =
                    Math.min(DisplayUtils.getPercentHeight(context,0.6f), maxHeight);
        }
        // In both orientations, CENTER_HORIZONTAL replaces the base gravity of vertical centre at
        // the right edge.
        windowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        return windowLayoutParams;
    }

}
