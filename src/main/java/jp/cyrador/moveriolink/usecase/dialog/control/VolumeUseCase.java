/*
 * Serializes volume changes sent to the device and reports volume changes seen by polling. setup
 * registers a local broadcast receiver for the polling thread's new-data action. onReceive calls
 * the Callback given to setCallback without a null check, so setCallback should come first.
 * requestSetVolume keeps one SetVolumeCommand in flight and parks at most one more request. Its
 * completion lambda stores an accepted volume in ApplicationData, reports to the caller on the UI
 * thread and then sends any parked request.
 */
package jp.cyrador.moveriolink.usecase.dialog.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import jp.cyrador.moveriolink.gateway.command.instruction.GetJackStatCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.SetVolumeCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.usecase.command.polling.AbsPollingThread;
import jp.cyrador.moveriolink.utility.LogUtils;
import jp.cyrador.moveriolink.utility.UiThreadUtils;

/**
 * <pre>
 * --------------------------------------------------------------------------------
 * Description
 * 音量の設定を管理します。
 * --------------------------------------------------------------------------------
 * </pre>
 */
public class VolumeUseCase {
    /**
     * True from queuing a SetVolumeCommand until its completion lambda starts; while it is true,
     * requestSetVolume parks the request instead of queuing it.
     */
    private boolean hasSetVolumeRequested;
    /**
     * The single parked request; a newer one replaces it, and the replaced caller gets
     * onResult(false, false).
     */
    private SetVolumeParameter waitingSetVolumeParameter;


    /**
     * プレゼンテーション層へのコールバック
     */
    public interface Callback {
        /**
         * 音量が変更された際に呼ばれるコールバック
         */
        void onVolumeChanged();
    }

    /**
     * プレゼンテーション層へのコールバック
     */
    public interface SetVolumeCallback {
        /**
         * 音量設定が完了した際に呼ばれるコールバック
         *
         * @param isSuccess        成功時はtrue, 失敗時はfalse
         * @param isErrorVolumeMax リミッタ超過ならtrue
         */
        void onResult(boolean isSuccess, boolean isErrorVolumeMax);
    }

    /**
     * プレゼンテーション層へのコールバック
     */
    public interface GetJackStatCallback {
        void onResult(boolean isSuccess, boolean isConnected);
    }

    /**
     * 音量が変更された際のブロードキャストを受け取るレシーバー
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.m();

            // Both extras are model snapshots from the polling thread, taken before and after;
            // only the volume field is compared, so other changed fields raise no callback.
            IFModelData prevIFModelData = (IFModelData) intent.getSerializableExtra(AbsPollingThread.EXTRA_PREV_DATA);
            IFModelData newIFModelData = (IFModelData) intent.getSerializableExtra(AbsPollingThread.EXTRA_NEW_DATA);

            // 音量が変更された場合
            if (prevIFModelData.volume != newIFModelData.volume) {
                callback.onVolumeChanged();
            }
        }
    };

    /**
     * 音量が変更された際のブロードキャストを受け取るレシーバーのセットアップ
     *
     * @param context コンテキスト
     */
    public void setup(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AbsPollingThread.ACTION_IF_MODEL_NEW_DATA_GOT);
        // Registered with LocalBroadcastManager, so only broadcasts sent within this process
        // arrive; cleanup unregisters this same receiver instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 音量が変更された際のブロードキャストを受け取るレシーバーのクリーンナップ
     *
     * @param context コンテキスト
     */
    public void cleanup(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    private Callback callback;

    /**
     * コールバック設定
     *
     * @param callback コールバック
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 音量設定
     *
     * @param volume   音量
     * @param callback コールバック
     */
    public synchronized void requestSetVolume(final int volume, final SetVolumeCallback callback) {
        LogUtils.m();

        // Example: a request for 5 while idle is queued; a request for 7 while 5 is in flight is
        // parked; a request for 9 then fails 7 and takes its place; when 5 completes, 9 is queued
        // through the recursive call below.
        if (!hasSetVolumeRequested) {
            hasSetVolumeRequested = true;

            // 音量設定をキューに入れる
            QueueingCommandExecutor.getInstance().queueCommand(SetVolumeCommand.create(command -> {
                // Cleared first so the recursive requestSetVolume at the end takes the queuing
                // branch instead of parking the request again.
                hasSetVolumeRequested = false;

                // レスポンスが正常の場合
                if (command.isSuccess()) {
                    // Only an accepted volume reaches the cached model, so getVolume keeps the old
                    // value after a failure.
                    ApplicationData.getInstance().getIFModelData().volume = volume;
                }

                // コールバックがnullじゃない場合
                if (null != callback) {
                    // True only when the device reports an invalid parameter and the request was
                    // above the soft limiter maximum. With a limit of 10, a rejected 12 gives
                    // true, while a rejected 8 gives false and is a plain failure. This is
                    // computed only when a callback was given, so with a null callback a parked
                    // request is kept and sent below.
                    final boolean invalidVolume = getLimitedVolumeMax() < volume && command.isInvalidParameterError();

                    // 不正な値の場合
                    if (invalidVolume) {
                        // リクエストはクリアされる
                        // and its caller is told that it failed.
                        synchronized (VolumeUseCase.this) {
                            SetVolumeParameter dropped = waitingSetVolumeParameter;
                            if (null != dropped && null != dropped.callback) {
                                UiThreadUtils.post(() -> dropped.callback.onResult(false, false));
                            }
                            waitingSetVolumeParameter = null;
                        }
                    }

                    UiThreadUtils.post(() -> {
                        callback.onResult(command.isSuccess(), invalidVolume);
                    });
                }

                // 待ちリクエストがある場合
                // Under the same lock as requestSetVolume, so no request is parked after this check.
                synchronized (VolumeUseCase.this) {
                    if (null != waitingSetVolumeParameter) {
                        SetVolumeParameter setVolumeParameter = waitingSetVolumeParameter;
                        waitingSetVolumeParameter = null;
                        // Re-entry works because Java monitors are reentrant and this thread
                        // already holds the lock; the flag is false, so the parked volume is
                        // queued at once.
                        requestSetVolume(setVolumeParameter.volume, setVolumeParameter.callback);
                    }
                }
            }, (command, hasDestroyed) -> {
                // Second lambda passed to create; it returns the same limiter test as
                // invalidVolume for the completed command.
                return getLimitedVolumeMax() < volume && command.isInvalidParameterError();
            }, volume, 3));
        }
        // 音量設定中の場合
        else {
            // 音量設定の待ちリクエストがある場合は破棄して"失敗"として返す
            if (null != this.waitingSetVolumeParameter) {
                SetVolumeCallback failCallback = this.waitingSetVolumeParameter.callback;
                if (null != failCallback) {
                    // Called on the requesting thread while the lock is held, not posted to the UI
                    // thread like the other results.
                    failCallback.onResult(false, false);
                }
            }

            // 待ちリクエストを保存
            this.waitingSetVolumeParameter = new SetVolumeParameter();
            this.waitingSetVolumeParameter.volume = volume;
            this.waitingSetVolumeParameter.callback = callback;
        }
    }

    private static class SetVolumeParameter {
        int volume;
        SetVolumeCallback callback;
    }

    /**
     * 音量取得
     *
     * @return 音量
     */
    public int getVolume() {
        return ApplicationData.getInstance().getIFModelData().volume;
    }

    /**
     * 音量取得(最大)
     *
     * @return 最大音量
     */
    public int getVolumeMax() {
        return ApplicationData.getInstance().getCapability().getVolumeMax();
    }

    /**
     * 音量取得(最大_ソフトリミッタ)
     *
     * @return 最大音量(ソフトリミッタ)
     */
    public int getLimitedVolumeMax() {
        return ApplicationData.getInstance().getCapability().getLimitedVolumeMax();
    }

    /**
     * ジャック接続状態を取得
     *
     * @param callback コールバック
     */
    public void getJackStat(final GetJackStatCallback callback) {
        QueueingCommandExecutor.getInstance().queueCommand(GetJackStatCommand.create(command -> {
            if (null != callback) {
                UiThreadUtils.post(() -> {
                    // Posted to the UI thread; both flags come from the same completed command.
                    callback.onResult(command.isSuccess(), command.isConnected());
                });
            }
        }, 3));
    }
}
