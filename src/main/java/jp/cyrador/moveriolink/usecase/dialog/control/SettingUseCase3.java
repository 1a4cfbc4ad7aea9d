/*
 * Extends the settings use case with get and set pairs for auto brightness, user sleep and auto
 * sleep, and reads system status through a different status field of the same command. Each getter
 * queues a query, copies the reported flag into IFModelData on success, and posts the cached flag
 * to the callback, so a failed query reports the previous value. Each setter queues the requested
 * flag and writes it into the model only on success. The plain boolean getters return the cache
 * without contacting the device.
 */
package jp.cyrador.moveriolink.usecase.dialog.control;

import android.content.Context;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.command.instruction.GetAutoBrightnessCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetAutoSleepCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetSystemStatCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetUserSleepCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.SetAutoBrightnessCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.SetAutoSleepCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.SetUserSleepCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.utility.UiThreadUtils;

public class SettingUseCase3 extends SettingUseCase {

        /**
         * Result interfaces for the methods below; each is invoked through UiThreadUtils.post, and
         * the boolean passed to the getter callbacks is the model's cached value after the query.
         */
        public interface GetAutoBrightnessCallback {

        void onResult(boolean isSuccess, boolean isEnable);
    }

        public interface SetAutoBrightnessCallback {

        void onResult(boolean isSuccess);
    }
        public interface SetUserSleepCallback {

        void onResult(boolean isSuccess);
    }

        public interface GetUserSleepCallback {

        void onResult(boolean isSuccess, boolean isEnable);
    }

        public interface GetAutoSleepCallback {

        void onResult(boolean isSuccess, boolean isAutoSleepEnable);
    }

        public interface SetAutoSleepCallback {

        void onResult(boolean isSuccess);
    }

    public SettingUseCase3(Context context) {
        super(context);

        systemStatString = context.getString(R.string.text_no_data);
        sensorStatString = context.getString(R.string.text_no_data);
    }

    public void getAutoBrightness(GetAutoBrightnessCallback callback) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        QueueingCommandExecutor.getInstance().queueCommand(GetAutoBrightnessCommand.create(command -> {
            if (command.isSuccess()) {
                model.isAutoBrightnessEnable = command.isAutoBrightnessEnable();
            }
            if (callback != null) {
                // The model field is read inside the posted task, so the callback sees the value
                // current when the task runs, which includes this query's result on success.
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess(), model.isAutoBrightnessEnable));
            }
        }, 3));
    }

    /**
     * Cached value only; it may be stale until getAutoBrightness or setAutoBrightness succeeds.
     */
    public boolean getAutoBrightnessEnable() {
        return ApplicationData.getInstance().getIFModelData().isAutoBrightnessEnable;
    }

    /**
     * The model keeps its old flag when the command fails, so getAutoBrightnessEnable still
     * reflects the device's last confirmed state.
     */
    public void setAutoBrightness(SetAutoBrightnessCallback callback, boolean isEnable) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        QueueingCommandExecutor.getInstance().queueCommand(SetAutoBrightnessCommand.create(command -> {
            if (command.isSuccess()) {
                model.isAutoBrightnessEnable = isEnable;
            }
            if (callback != null) {
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess()));
            }
        }, isEnable, 3));
    }

    /**
     * Same pattern as getAutoBrightness, for the user sleep flag.
     */
    public void getUserSleep(GetUserSleepCallback callback) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        QueueingCommandExecutor.getInstance().queueCommand(GetUserSleepCommand.create(command -> {
            if (command.isSuccess()) {
                model.isUserSleepEnable = command.isUserSleepEnable();
            }
            if (callback != null) {
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess(), model.isUserSleepEnable));
            }
        }, 3));
    }

    public boolean getUserSleepEnable() {
        return ApplicationData.getInstance().getIFModelData().isUserSleepEnable;
    }

    /**
     * Writes isUserSleepEnable only after the command succeeds.
     */
    public void setUserSleep(SetUserSleepCallback callback, boolean isEnable) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        QueueingCommandExecutor.getInstance().queueCommand(SetUserSleepCommand.create(command -> {
            if (command.isSuccess()) {
                model.isUserSleepEnable = isEnable;
            }
            if (callback != null) {
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess()));
            }
        }, isEnable, 3));
    }

    /**
     * Same pattern as getAutoBrightness, for the auto sleep flag.
     */
    public void getAutoSleep(GetAutoSleepCallback callback) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        QueueingCommandExecutor.getInstance().queueCommand(GetAutoSleepCommand.create(command -> {
            if (command.isSuccess()) {
                model.isAutoSleepEnable = command.isAutoSleepEnable();
            }
            if (callback != null) {
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess(), model.isAutoSleepEnable));
            }
        }, 3));
    }

    public boolean getAutoSleepEnable() {
        return ApplicationData.getInstance().getIFModelData().isAutoSleepEnable;
    }

    /**
     * The cached isAutoSleepEnable changes only on success; failures leave it as it was.
     */
    public void setAutoSleep(SetAutoSleepCallback callback, boolean isEnable) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        QueueingCommandExecutor.getInstance().queueCommand(SetAutoSleepCommand.create(command -> {
            if (command.isSuccess()) {
                model.isAutoSleepEnable = isEnable;
            }
            if (callback != null) {
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess()));
            }
        }, isEnable, 3));
    }

    @Override
    public void getSystemStat(Context context, GetSystemStatCallback callback) {
        QueueingCommandExecutor.getInstance().queueCommand(GetSystemStatCommand.create(command -> {
            if (command.isSuccess()) {
                systemStatString = nemoSystemStatToString(context, command.getNemoSystemStat());
            }
            if (callback != null) {
                UiThreadUtils.post(() -> callback.onResult(command.isSuccess(), systemStatString));
            }
        }, 3));
    }

    /**
     * Same mapping as systemStatToString: MUTE and NO_SIGNAL get their own texts, and any other
     * status, including null, reads as displaying.
     */
    protected String nemoSystemStatToString(Context context, IFModelData.SystemStatus systemStat) {
        if (systemStat == IFModelData.SystemStatus.MUTE) {
            return context.getString(R.string.text_mute);
        } else if (systemStat == IFModelData.SystemStatus.NO_SIGNAL) {
            return context.getString(R.string.text_no_signal);
        } else {
            return context.getString(R.string.text_displaying);
        }
    }

}
