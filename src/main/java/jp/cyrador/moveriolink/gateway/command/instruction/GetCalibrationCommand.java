package jp.cyrador.moveriolink.gateway.command.instruction;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetCalibrationCommand implements ICommand {

    public interface Callback {
        void onExecute(GetCalibrationCommand command);
    }

    private int retryCount;

    private String result;
    private Callback callback;

    /**
     * The fourteen comma-separated calibration parameters; rebuilt on every attempt.
     */
    private List<Integer> values;

    public static GetCalibrationCommand create(Callback callback) {
        return create(callback, 0);
    }

    public static GetCalibrationCommand create(Callback callback, int retryCount) {
        GetCalibrationCommand command = new GetCalibrationCommand();
        command.callback = callback;
        command.retryCount = retryCount;
        return command;
    }

    @Override
    public void execute(ICommandExecuteManager manager) {
        for (int i = 0; i <= retryCount; i++) {
            result = manager.getCalibrationParameter();
            LogUtils.d("result = " + result + ", retry = " + i);

            values = new ArrayList<>();
            try {
                // A non-numeric field stops parsing with the list cut short, which fails the size
                // check.
                if (result != null && result.contains(",")) {
                    for (String s : result.split(",")) {
                        values.add(Integer.parseInt(s.trim()));
                    }
                }
            } catch (NumberFormatException ignored) {
            }

            if (isSuccess()) {
                break;
            }
        }

        if (callback != null) {
            callback.onExecute(this);
        }
    }

    /**
     * The first parameter is the calibration level, coded as in the notice status: 0 uncalibrated,
     * 1 to 3 high through low. Any other value, including -1 for a failed read, gives RESET.
     */
    public IFModelData.SensorLvlLevel getLvl() {
        int v = getValueAtIndex(values, 0);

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

    @Override
    public boolean isSuccess() {
        return result != null && values.size() == 14;
    }
}
