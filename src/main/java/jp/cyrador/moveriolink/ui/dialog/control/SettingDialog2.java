/*
 * Builds a settings panel from a SettingUseCase2: labels for device name, firmware version, system
 * status and sensor status, plus switches. The switches for power saving, shake lock, sensor
 * notification and walking warning only read and write stored preferences. The 3D switch goes
 * through the use case instead. The status label and the 3D switch are first filled from the use
 * case's current values, then overwritten when their callbacks run. While a display-mode change is
 * pending, the 3D switch is disabled. In portrait the window is placed and height-capped, and the
 * close button returns to the previous dialog through the shared dialog manager.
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
import jp.cyrador.moveriolink.usecase.dialog.control.SettingUseCase2;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.utility.ApplicationTypeJudgeUtils;
import jp.cyrador.moveriolink.utility.DisplayUtils;

public class SettingDialog2 extends AbsHUDialog {

    public SettingDialog2(Context context) {
        super(context);
        // Passes 0 as the dismiss timer timeout, while VolumeDialog keeps the base setting and
        // restarts its timer on every update.
        setDismissTimerTimeout(0);
    }

    @Override
    protected View inflateView() {
        View view = View.inflate(context, R.layout.dialog_setting2, null);

        // A new use case is made on each inflate, and every callback below captures this instance.
        final SettingUseCase2 useCase = new SettingUseCase2(context);
        //デバイス名
        ((TextView) view.findViewById(R.id.text_view_device)).setText(useCase.getDeviceName(context));
        //バージョン
        ((TextView) view.findViewById(R.id.text_view_FW_version)).setText(useCase.getFWVersion());
        //ステータス
        TextView textViewStatus = view.findViewById(R.id.text_view_status);
        textViewStatus.setText(useCase.getSystemStatString());
        // The isSuccess flag is not consulted, so the label takes whatever stat the callback
        // delivers.
        useCase.getSystemStat(context, (isSuccess, stat) -> {
            //情報取得に失敗しても、状態表示は何もしない
            textViewStatus.setText(stat);
        });
        //センサ
        ((TextView) view.findViewById(R.id.text_view_sensor)).setText(useCase.getSensorStatString());

        //省電力
        HUSwitch switchPowerSaving = view.findViewById(R.id.switch_power_saving);
        // Preference-backed switch: its start state comes from storage and each toggle is written
        // straight back, with no round trip through the use case.
        switchPowerSaving.setChecked(PreferenceAccessor.isPowerSaveEnabled(context));
        switchPowerSaving.setOnCheckedChangeListener((compoundButton, isChecked) ->
                PreferenceAccessor.setPowerSaveEnabled(context, isChecked));
        //タッチ防止（揺れでロック・PROタイプ以外のみ有効）
        HUSwitch switchAutoLock = view.findViewById(R.id.switch_auto_lock);
        // On the Pro type the whole row is hidden and switchAutoLock gets neither a start state
        // nor a listener.
        if (ApplicationTypeJudgeUtils.isPro(context)) {
            // PROタイプなら非表示
            view.findViewById(R.id.layout_miss_touch).setVisibility(View.GONE);
        } else {
            switchAutoLock.setChecked(PreferenceAccessor.isShakeLockEnabled(context));
            switchAutoLock.setOnCheckedChangeListener((compoundButton, isChecked) ->
                    PreferenceAccessor.setShakeLockEnabled(context, isChecked));
        }
        //3D表示
        HUSwitch switch3dDisplay = view.findViewById(R.id.switch_3d_display);
        switch3dDisplay.setChecked(useCase.is3DMode());
        // Corrects the start state once the mode is reported; any mode other than TYPE3D leaves
        // the switch unchecked, and isSuccess is ignored.
        useCase.getDisplayMode((isSuccess, mode) ->
                switch3dDisplay.setChecked(mode == IFModelData.DisplayMode.TYPE3D));
        // The target is computed from the use case's is3DMode, not the switch's own state; for
        // example, if is3DMode is true, TYPE2D is requested.
        switch3dDisplay.setOnClickListener(v -> {
                    IFModelData.DisplayMode mode = useCase.is3DMode()
                            ? IFModelData.DisplayMode.TYPE2D
                            : IFModelData.DisplayMode.TYPE3D;
                    //切り替え中に操作を不可
                    switch3dDisplay.setEnabled(false);
                    useCase.setDisplayMode(isSuccess -> {
                                // After the reply the switch shows what is3DMode then reports,
                                // whether or not the request succeeded, and it becomes operable
                                // again.
                                switch3dDisplay.setChecked(useCase.is3DMode());
                                switch3dDisplay.setEnabled(true);
                            }
                            , mode);
                }
        );

        //センサ通知
        HUSwitch switchSensorNotification = view.findViewById(R.id.switch_sensor_notification);
        switchSensorNotification.setChecked(PreferenceAccessor.isSensorNotifyEnabled(context));
        switchSensorNotification.setOnCheckedChangeListener((compoundButton, isChecked) ->
                PreferenceAccessor.setSensorNotifyEnabled(context, isChecked));

        //歩行中操作警告
        HUSwitch switchWalkingWarning = view.findViewById(R.id.switch_walking_warning);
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

        // Only portrait changes position and height; landscape keeps the default params apart from
        // gravity.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) { //縦持ちの場合
            int maxHeight = (int) context.getResources().getDimension(R.dimen.dialog_setting2_max_height);
            params.x = 0;
            params.y = DisplayUtils.getRescaledDisplaySize(context, 0.2f);
            // The height is the smaller of getPercentHeight's result for 0.6f and the dimension
            // cap; e.g. 1200 against a cap of 900 gives 900.
            params.height = Math.min(DisplayUtils.getPercentHeight(context, 0.6f), maxHeight);
        }

        // Set in both orientations, replacing the default params' gravity.
        params.gravity = Gravity.CENTER_HORIZONTAL;

        return params;
    }
}
