/*
 * Reads a notice status from the manager as one comma-separated reply and turns it into eight
 * device status values. execute asks the manager up to retryCount+1 times, parses each reply into
 * the values list, stops at the first attempt that gives exactly eight integers, and then hands
 * this command to the callback. After that, each getter reads one fixed position of the list and
 * maps its number to an IFModelData enum. A missing or unparsed position reads as -1 and falls
 * into that getter's last branch.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetNoticeStatCommand implements ICommand {

    public interface Callback {
        void onExecute(GetNoticeStatCommand command);
    }

    /**
     * Counts the extra attempts after the first one. With 0 the loop runs once, and with a
     * negative value it never runs, so result stays null and isSuccess is false.
     */
    private int retryCount;

    private String result;
    private Callback callback;

    /**
     * Holds the integers from the latest reply, in reply order. It stays null until execute runs,
     * and getValueAtIndex turns that null into -1.
     */
    private List<Integer> values;

    public static GetNoticeStatCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetNoticeStatCommand create(Callback callback, int retryCount) {
        GetNoticeStatCommand command = new GetNoticeStatCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getNoticeStat();

            LogUtils.d("result = " + result + ", retry = " + i);

            // The list is rebuilt on each attempt, so numbers from a failed earlier reply never
            // pile up into a false count of eight.
            values = new ArrayList<>();

            try {
                // A reply with no comma leaves the list empty, so a lone number never counts as
                // success.
                if (result != null && result.contains(",")) {
                    for (String s : result.split(",")) {
                        // If a piece is not an integer, parsing stops there and the earlier
                        // numbers stay. For example "0,1,x,0" keeps two values, which fails the
                        // size check and triggers another attempt.
                        values.add(Integer.parseInt(s));
                    }
                }
            } catch (NumberFormatException ignored) {
            }

            if (isSuccess()) {
                break;
            }
        }

        // The callback runs whether or not any attempt succeeded, so it should check isSuccess
        // itself.
        if (callback != null) {
            callback.onExecute(this);
        }
    }

    /**
     * For example, the reply "1,0,2,0,0,0,0,0" gives LIMIT80 here, NONE for loud mode and MEDIUM
     * for calibration. A value of -1 for a missing position maps to LIMIT50.
     */
    public IFModelData.TemperatureMode getTemperatureMode() {
        int v = getValueAtIndex(values, 0);

        if (v == 0) {
            return IFModelData.TemperatureMode.NORMAL;
        } else if (v == 1) {
            return IFModelData.TemperatureMode.LIMIT80;
        } else {
            return IFModelData.TemperatureMode.LIMIT50;
        }
    }

    public IFModelData.LoudMode getLoudMode() {
        int v = getValueAtIndex(values, 1);

        if (v == 0) {
            return IFModelData.LoudMode.NONE;
        } else {
            return IFModelData.LoudMode.EXISTS;
        }
    }

    /**
     * Values 0 to 3 each have their own level. Anything else, including -1 for a missing value,
     * maps to RESET.
     */
    public IFModelData.SensorLvlLevel getCalibrationLvl() {
        int v = getValueAtIndex(values, 2);

        if (v == 0) {
            return IFModelData.SensorLvlLevel.UNCALIBRATED;
        } else if (v == 1) {
            return IFModelData.SensorLvlLevel.HIGH;
        } else if (v == 2) {
            return IFModelData.SensorLvlLevel.MEDIUM;
        } else if (v == 3) {
            return IFModelData.SensorLvlLevel.LOW;
        } else {
            return IFModelData.SensorLvlLevel.RESET;
        }
    }

    public IFModelData.McuStatus getMcuStatus() {
        int v = getValueAtIndex(values, 3);

        if (v == 0) {
            return IFModelData.McuStatus.NORMAL;
        } else {
            return IFModelData.McuStatus.ERROR;
        }
    }

    /**
     * 0 maps to NORMAL and 1 to NO_SIGNAL. Every other number, including -1, maps to
     * DP_LINK_TRAINING.
     */
    public IFModelData.DisplaySignalStatus getDisplaySignalStatus() {
        int v = getValueAtIndex(values, 4);

        if (v == 0) {
            return IFModelData.DisplaySignalStatus.NORMAL;
        } else if (v == 1) {
            return IFModelData.DisplaySignalStatus.NO_SIGNAL;
        } else {
            return IFModelData.DisplaySignalStatus.DP_LINK_TRAINING;
        }
    }

    public IFModelData.DeviceDisplayStatus getDeviceDisplayStatus() {
        int v = getValueAtIndex(values, 5);

        if (v == 0) {
            return IFModelData.DeviceDisplayStatus.NORMAL;
        } else {
            return IFModelData.DeviceDisplayStatus.ERROR;
        }
    }

    public IFModelData.DeviceAudioStatus getDeviceAudioStatus() {
        int v = getValueAtIndex(values, 6);

        if (v == 0) {
            return IFModelData.DeviceAudioStatus.NORMAL;
        } else {
            return IFModelData.DeviceAudioStatus.ERROR;
        }
    }

    public IFModelData.DeviceSensorStatus getDeviceSensorStatus() {
        int v = getValueAtIndex(values, 7);

        if (v == 0) {
            return IFModelData.DeviceSensorStatus.NORMAL;
        } else {
            return IFModelData.DeviceSensorStatus.ERROR;
        }
    }

    @Override
    public boolean isSuccess() {
        // 値の数が8つであり正しくパースできた場合
        return result != null && values.size() == 8;
    }
}
