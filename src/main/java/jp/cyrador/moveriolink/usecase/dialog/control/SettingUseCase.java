/*
 * Backs a settings screen: it reads the device name and firmware version from shared data, and
 * queues commands that fetch system and sensor status or get and set the display mode. System and
 * sensor status are kept as display strings in fields seeded with the no-data text, replaced only
 * when a query succeeds, and returned by the plain getters. Every callback is posted through
 * UiThreadUtils.post, and every successful result also updates the shared IFModelData or a stored
 * string.
 */
package jp.cyrador.moveriolink.usecase.dialog.control;

import android.content.Context;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.command.instruction.GetCalibrationCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetDisplayModeCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetSystemStatCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.SetDisplayModeCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.utility.UiThreadUtils;

public class SettingUseCase {

    /**
     * Protected so subclass constructors can reseed them.
     */
    protected String systemStatString;
    protected String sensorStatString;

    public SettingUseCase(Context context) {
        systemStatString = context.getString(R.string.text_no_data);
        sensorStatString = context.getString(R.string.text_no_data);
    }

    public interface GetSystemStatCallback {
        void onResult(boolean isSuccess, String statString);
    }

    public interface GetSensorStatCallback {
        void onResult(boolean isSuccess, String statString);
    }

    public interface GetDisplayModeCallback {
        void onResult(boolean isSuccess, IFModelData.DisplayMode displayMode);
    }

    public interface SetDisplayModeCallback {
        void onResult(boolean isSuccess);
    }

    public String getDeviceName(Context context) {
        return ApplicationData.getInstance().getCapability().getDeviceName(context);
    }

    public String getFWVersion() {
        return ApplicationData.getInstance().getIFModelData().fwVersion;
    }

    public void getSystemStat(Context context, GetSystemStatCallback callback) {
        QueueingCommandExecutor.getInstance().queueCommand(GetSystemStatCommand.create(command -> {
            if (command.isSuccess()) {
                systemStatString = systemStatToString(context, command.getSystemStat());
            }
            if (callback != null) {
                // On failure the callback still receives the last stored string, either an earlier
                // successful result or the no-data text.
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess(), systemStatString));
            }
        }, 3));
    }

    public String getSystemStatString() {
        return systemStatString;
    }

    /**
     * MUTE and NO_SIGNAL have their own texts; every other status, including null, is shown as
     * displaying.
     */
    protected String systemStatToString(Context context, IFModelData.SystemStatus systemStat) {
        if (systemStat == IFModelData.SystemStatus.MUTE) {
            return context.getString(R.string.text_mute);
        } else if (systemStat == IFModelData.SystemStatus.NO_SIGNAL) {
            return context.getString(R.string.text_no_signal);
        } else {
            return context.getString(R.string.text_displaying);
        }
    }

    // レベル計測結果取得
    public void getSensorStat(Context context, GetSensorStatCallback callback) {
        QueueingCommandExecutor.getInstance().queueCommand(GetCalibrationCommand.create(command -> {
            if (command.isSuccess()) {
                sensorStatString = sensorStatToString(context, command.getLvl());
            }
            if (callback != null) {
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess(), sensorStatString));
            }
        }, 3));
    }

    public String getSensorStatString() {
        return sensorStatString;
    }

    /**
     * HIGH and MEDIUM map to their texts; any other level, including null, falls through to the
     * low text.
     */
    protected String sensorStatToString(Context context, IFModelData.SensorLvlLevel sensorStat) {
        if (sensorStat == IFModelData.SensorLvlLevel.HIGH) {
            return context.getString(R.string.text_sensor_level_high);
        } else if (sensorStat == IFModelData.SensorLvlLevel.MEDIUM) {
            return context.getString(R.string.text_sensor_level_middle);
        } else {
            return context.getString(R.string.text_sensor_level_low);
        }
    }

    public void getDisplayMode(GetDisplayModeCallback callback) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();

        QueueingCommandExecutor.getInstance().queueCommand(GetDisplayModeCommand.create(command -> {
            if (command.isSuccess()) {
                model.displayMode = command.getDisplayMode();
            }
            if (callback != null) {
                // The cached model changes only on success, but the callback receives whatever
                // mode the command reports even when it failed.
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess(), command.getDisplayMode()));
            }
        }, 3));
    }

    /**
     * Reads only the cached mode; getDisplayMode refreshes it from the device.
     */
    public boolean is3DMode() {
        return ApplicationData.getInstance().getIFModelData().displayMode == IFModelData.DisplayMode.TYPE3D;
    }

    /**
     * The callback comes before the mode here; the cached mode is set to the requested value only
     * on success.
     */
    public void setDisplayMode(SetDisplayModeCallback callback, IFModelData.DisplayMode displayMode) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        QueueingCommandExecutor.getInstance().queueCommand(SetDisplayModeCommand.create(command -> {
            if (command.isSuccess()) {
                model.displayMode = displayMode;
            }
            if (callback != null) {
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess()));
            }
        }, displayMode, 3));
    }
}
