/*
 * Sends the device commands behind the maximum-volume release request notification through the
 * shared QueueingCommandExecutor. One method queues a loud-enable command alone, and another
 * chains it with a set-volume command, caching the volume only if the whole chain succeeds. A
 * third queues a notice-status read whose content is not used, and the last clears the cached
 * loud-mode flag without sending any command. Results of the first two are posted to the UI
 * thread; the notice-status result is not.
 */
package jp.cyrador.moveriolink.usecase.dialog.interrupt.notification;

import jp.cyrador.moveriolink.gateway.command.instruction.EnableLoudCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetNoticeStatCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.SetVolumeCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.utility.LogUtils;
import jp.cyrador.moveriolink.utility.UiThreadUtils;

/**
 * <pre>
 * --------------------------------------------------------------------------------
 * Description
 * 音上げリクエストコマンドを実行するたび上限音量解除要求通知を制御します。
 * --------------------------------------------------------------------------------
 * </pre>
 */
public class MaxVolumeReleaseRequestNotificationUseCase {

    /**
     * 上限音量解除要求通知実行(音上げON)時のコールバック
     *
     */
    public interface ExecuteEnableLoudCallback {

        /**
         * 音上げON完了時のコールバック
         * @param isSuccess 成功時はtrue、失敗時はfalse
         */
        void onResult(boolean isSuccess);
    }

    /**
     * 上限音量解除要求通知実行(音上げON, setVol)時のコールバック
     *
     */
    public interface ExecuteEnableLoudAndSetVolumeCallback {

        /**
         * 音上げON, setVol完了時のコールバック(Command Queue成功/失敗を返す)
         * @param isSuccess 成功時はtrue、失敗時はfalse
         */
        void onResult(boolean isSuccess);
    }

    /**
     * 上限音量解除要求通知キャンセル(getNoticeStat)時のコールバック
     *
     */
    public interface ExecuteGetAndDiscardNoticeStatCallback {

        /**
         * 上限音量解除要求通知キャンセル完了時のコールバック
         * @param isSuccess 成功時はtrue、失敗時はfalse
         */
        void onResult(boolean isSuccess);
    }

    /**
     * <pre>
     * 音上げON
     * </pre>
     * @param callback コールバック
     */
    public void executeEnableLoud(
            final ExecuteEnableLoudCallback callback) {

        LogUtils.m();

        QueueingCommandExecutor.getInstance().queueCommand(
                EnableLoudCommand.create(command -> {
                    boolean isSuccess = command.isSuccess();
                    LogUtils.d("enable loud = " + isSuccess);
                    // The null check runs inside the posted runnable, so with a null callback the
                    // result is still logged but reported to no one.
                    UiThreadUtils.post(() -> {
                        if(null != callback) {
                            callback.onResult(command.isSuccess());
                        }
                    });
                }, EnableLoudCommand.Parameter1.GO, 3));
    }

    /**
     * <pre>
     * 音上げON, setVolを一括実行する。
     * <b>内部でQueueing。</b>
     * </pre>
     * @param callback コールバック
     * @param volume セットするボリューム
     */
    public void executeEnableLoudAndSetVolume(
            final ExecuteEnableLoudAndSetVolumeCallback callback,
            final int volume) {

        LogUtils.m();

        // The commands are passed in the order loud-enable, then set-volume. Each is created with
        // a null per-command callback, so only this chain callback reports, with one success flag
        // for the whole chain.
        QueueingCommandExecutor.getInstance().queueChainCommands(
                (isSuccess, completedCommands) -> {
                    LogUtils.d("enable loud, set volume = " + isSuccess);
                    if(isSuccess) {
                        // Only a successful chain writes the volume into the cached model; on
                        // failure the model keeps its previous value.
                        ApplicationData.getInstance().getIFModelData().volume = volume;
                    }
                    UiThreadUtils.post(() -> {
                        if(null != callback) {
                            callback.onResult(isSuccess);
                        }
                    });
                },
                EnableLoudCommand.create(null, EnableLoudCommand.Parameter1.GO, 3),
                SetVolumeCommand.create(null, null, volume, 3)
        );
    }

    /**
     * <pre>
     * 音上げリクエスト実行メソッド(getNoticeStat)。
     * </pre>
     * @param callback コールバック
     */
    public void executeGetAndDiscardNoticeStat(
            final ExecuteGetAndDiscardNoticeStatCallback callback) {

        LogUtils.m();

        QueueingCommandExecutor.getInstance().queueCommand(
                GetNoticeStatCommand.create(command -> {
                    if (null != callback) {
                        // Called directly on the thread that completes the command rather than
                        // posted to the UI thread; only success is passed on, and the status read
                        // by the command is dropped.
                        callback.onResult(command.isSuccess());
                    }
                }, 3));
    }


    /**
     * <pre>
     * 音上げフラグを消去する。
     * </pre>
     */
    public void clearLoudModeFlag() {
        LogUtils.m();
        // Changes only the cached model; no command is sent to the device.
        ApplicationData.getInstance().getIFModelData().loudMode =
                IFModelData.LoudMode.NONE;
    }

}
