/*
 * Builds a settings panel from a SettingUseCase3, showing device name, firmware version and system
 * status. Four switches drive values held by the use case: auto sleep, display mode, auto
 * brightness and user sleep. Each of these takes its start state from the use case's current value
 * and is refreshed by a getter callback. On click, each one disables itself, requests the inverse
 * of the use case's current value, then re-syncs from the use case and re-enables in the reply.
 * The auto-sleep value is also copied into the power-save preference at each of those points.
 * Shake lock (non-Pro only) and walking warning stay preference-only, and layout matches the
 * portrait placement used for the other settings panel.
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
import jp.cyrador.moveriolink.usecase.dialog.control.SettingUseCase3;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.utility.ApplicationTypeJudgeUtils;
import jp.cyrador.moveriolink.utility.DisplayUtils;

public class SettingDialog3 extends AbsHUDialog {

    public SettingDialog3(Context context) {
        super(context);
        // Passes 0 as the dismiss timer timeout, unlike VolumeDialog, which keeps the base
        // setting.
        setDismissTimerTimeout(0);
    }

    @Override
    protected View inflateView() {
        View view = View.inflate(context, R.layout.dialog_setting3, null);

        // A new use case is made on each inflate, and every callback below captures this instance.
        final SettingUseCase3 useCase = new SettingUseCase3(context);

        //デバイス名
        ((TextView) view.findViewById(R.id.text_view_device)).setText(useCase.getDeviceName(context));
        //バージョン
        ((TextView) view.findViewById(R.id.text_view_FW_version)).setText(useCase.getFWVersion());
        //ステータス
        TextView textViewStatus = view.findViewById(R.id.text_view_status);
        textViewStatus.setText(useCase.getSystemStatString());
        // The isSuccess flag is not consulted; the label takes whatever stat arrives.
        useCase.getSystemStat(context, (isSuccess, stat) -> {
            //情報取得に失敗しても、状態表示は何もしない
            textViewStatus.setText(stat);
        });

        //自動省電力
        HUSwitch switchPowerSaving = view.findViewById(R.id.switch_power_saving);
        switchPowerSaving.setChecked(useCase.getAutoSleepEnable());
        // Here the preference follows the use case, so opening the dialog overwrites the stored
        // power-save flag with the use case's value.
        PreferenceAccessor.setPowerSaveEnabled(context, useCase.getAutoSleepEnable());
        // The callback ignores its enable argument and reads getAutoSleepEnable(), so the switch
        // shows whatever the use case holds when the callback runs.
        useCase.getAutoSleep((isSuccess, enable) -> {
            switchPowerSaving.setChecked(useCase.getAutoSleepEnable());
            PreferenceAccessor.setPowerSaveEnabled(context, useCase.getAutoSleepEnable());
        });
        switchPowerSaving.setOnClickListener(v -> {
            //切り替え中に操作を不可
            switchPowerSaving.setEnabled(false);
            // The request is the inverse of the use case's value, not of the switch; for example,
            // a current value of true requests false.
            boolean enable = !useCase.getAutoSleepEnable();
            useCase.setAutoSleep(isSuccess -> {
                switchPowerSaving.setChecked(useCase.getAutoSleepEnable());
                // The preference is updated only from the use case's value after the reply, so a
                // toggle that did not take effect leaves it unchanged.
                PreferenceAccessor.setPowerSaveEnabled(context, useCase.getAutoSleepEnable());
                switchPowerSaving.setEnabled(true);
            }, enable);
        });
        //タッチ防止（揺れでロック・PROタイプ以外のみ有効）
        if (ApplicationTypeJudgeUtils.isPro(context)) {
            // PROタイプなら非表示
            view.findViewById(R.id.layout_miss_touch).setVisibility(View.GONE);
        } else {
            // The switch is looked up only in the non-Pro branch, since the Pro branch hides the
            // row.
            HUSwitch switchAutoLock = view.findViewById(R.id.switch_auto_lock);
            switchAutoLock.setChecked(PreferenceAccessor.isShakeLockEnabled(context));
            switchAutoLock.setOnCheckedChangeListener((compoundButton, isChecked) ->
                    PreferenceAccessor.setShakeLockEnabled(context, isChecked));
        }
        //3D表示
        HUSwitch switch3dDisplay = view.findViewById(R.id.switch_3d_display);
        switch3dDisplay.setChecked(useCase.is3DMode());
        useCase.getDisplayMode((isSuccess, mode) ->
                switch3dDisplay.setChecked(mode == IFModelData.DisplayMode.TYPE3D));
        switch3dDisplay.setOnClickListener(v -> {
            // The target comes from is3DMode: 3D requests TYPE2D, and anything else requests
            // TYPE3D.
            IFModelData.DisplayMode mode = useCase.is3DMode()
                    ? IFModelData.DisplayMode.TYPE2D
                    : IFModelData.DisplayMode.TYPE3D;
            //切り替え中に操作を不可
            switch3dDisplay.setEnabled(false);
            useCase.setDisplayMode(isSuccess -> {
                        switch3dDisplay.setChecked(useCase.is3DMode());
                        switch3dDisplay.setEnabled(true);
                    }
                    , mode);
        });
        //自動明るさ機能
        HUSwitch switchAutoBrightness = view.findViewById(R.id.switch_auto_brightness);
        // Same pattern as auto sleep, but with no preference mirror.
        switchAutoBrightness.setChecked(useCase.getAutoBrightnessEnable());
        useCase.getAutoBrightness((isSuccess, enable) ->
                switchAutoBrightness.setChecked(useCase.getAutoBrightnessEnable()));
        switchAutoBrightness.setOnClickListener(v -> {
            //切り替え中に操作を不可
            switchAutoBrightness.setEnabled(false);
            boolean enable = !useCase.getAutoBrightnessEnable();
            useCase.setAutoBrightness(isSuccess -> {
                switchAutoBrightness.setChecked(useCase.getAutoBrightnessEnable());
                switchAutoBrightness.setEnabled(true);
            }, enable);
        });
        //タップによる画面表示
        HUSwitch switchTapMute = view.findViewById(R.id.switch_tap_mute);
        // The tap-mute switch is bound to the use case's user-sleep value, and is checked when
        // getUserSleepEnable() is true.
        switchTapMute.setChecked(useCase.getUserSleepEnable());
        useCase.getUserSleep((isSuccess, enable) ->
                switchTapMute.setChecked(useCase.getUserSleepEnable()));
        switchTapMute.setOnClickListener(v -> {
            //切り替え中に操作を不可
            switchTapMute.setEnabled(false);
            boolean enable = !useCase.getUserSleepEnable();
            useCase.setUserSleep(isSuccess -> {
                switchTapMute.setChecked(useCase.getUserSleepEnable());
                switchTapMute.setEnabled(true);
            }, enable);
        });
        //歩行中操作警告
        HUSwitch switchWalkingWarning = view.findViewById(R.id.switch_walking_warning);
        // Preference-only: read on open and written on every toggle.
        switchWalkingWarning.setChecked(PreferenceAccessor.isMobileUseWarningEnabled(context));
        switchWalkingWarning.setOnCheckedChangeListener((compoundButton, isChecked) ->
                PreferenceAccessor.setMobileUseWarningEnabled(context, isChecked));

        //閉じるボタン
        HUButton buttonClose = view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener((v) -> DialogDisplayManagerFactory.getInstance().backPreviousDialog());

        return view;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(int orientation) {
        WindowManager.LayoutParams params = generateDefaultLayoutParams();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) { //縦持ちの場合
            // Reuses the dialog_setting2_max_height dimension as the height cap.
            int maxHeight = (int) context.getResources().getDimension(R.dimen.dialog_setting2_max_height);
            params.x = 0;
            params.y = DisplayUtils.getRescaledDisplaySize(context, 0.2f);
            // The height is the smaller of getPercentHeight's result for 0.6f and the cap.
            params.height = Math.min(DisplayUtils.getPercentHeight(context, 0.6f), maxHeight);
        }

        params.gravity = Gravity.CENTER_HORIZONTAL;

        return params;
    }
}
