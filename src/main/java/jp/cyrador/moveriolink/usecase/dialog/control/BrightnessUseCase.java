/*
 * Tracks and changes the device brightness kept in the shared IFModelData. A local broadcast
 * receiver, active between setup and cleanup, compares the previous and new polled model data and
 * notifies the registered Callback when brightness or temperature mode differs.
 * requestSetBrightness lets only one set-brightness command be queued at a time and parks at most
 * one later request, which is sent after the running one completes. The getters read the cached
 * model and device capability, and pick the title and effective maximum from the temperature mode.
 */
package jp.cyrador.moveriolink.usecase.dialog.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.command.instruction.SetAutoBrightnessCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.SetBrightnessCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.gateway.data.capability.IIFCapability;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.usecase.command.polling.AbsPollingThread;
import jp.cyrador.moveriolink.utility.LogUtils;
import jp.cyrador.moveriolink.utility.UiThreadUtils;

public class BrightnessUseCase {

    /**
     * Both extras are read and dereferenced, so every broadcast with this action must carry
     * previous and new IFModelData.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IFModelData prevData = (IFModelData) intent.getSerializableExtra(AbsPollingThread.EXTRA_PREV_DATA);
            IFModelData newData = (IFModelData) intent.getSerializableExtra(AbsPollingThread.EXTRA_NEW_DATA);

            if (prevData.brightness != newData.brightness) {
                if (callback != null)
                    callback.onBrightnessChanged();
            }

            // A temperature mode change alters what getBrightnessRealMax returns, so it is
            // reported as a maximum change rather than a brightness change.
            if (prevData.temperatureMode != newData.temperatureMode) {
                if (callback != null)
                    callback.onBrightnessMaxChanged();
            }
        }
    };
    private Callback callback;
    /**
     * True from the moment a set-brightness command is queued until its completion handler has
     * paused and cleared it; guarded by this object's monitor.
     */
    private boolean hasSetBrightnessRequested;
    /**
     * Single slot for the latest request that arrived while a command was in flight; null when
     * nothing is waiting.
     */
    private SetBrightnessParameter waitingSetBrightnessParameter;

    public interface Callback {

        void onBrightnessChanged();

        void onBrightnessMaxChanged();
    }

    public interface SetBrightnessCallback {

        void onResult(boolean isSuccess);
    }

    private static class SetBrightnessParameter {
        int brightness;
        SetBrightnessCallback callback;
    }

    /**
     * Must be paired with cleanup, since the receiver stays registered until then.
     */
    public void setup(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AbsPollingThread.ACTION_IF_MODEL_NEW_DATA_GOT);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    public void cleanup(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Coalesces rapid requests: calls with 10, 20 and 30 in quick succession send 10 at once and
     * park 20. When 30 arrives, 20 is rejected with onResult(false) and 30 takes its place. 30 is
     * sent after 10's command completes and the 100 ms pause ends, so intermediate values are
     * dropped rather than sent.
     */
    public synchronized void requestSetBrightness(int brightness, SetBrightnessCallback callback) {
        LogUtils.m();

        if (!hasSetBrightnessRequested) {
            hasSetBrightnessRequested = true;

            QueueingCommandExecutor.getInstance().queueCommand(SetBrightnessCommand.create(command -> {
                if (command.isSuccess()) {
                    // The cache changes only on success, so getBrightness keeps the last confirmed
                    // value after a failure.
                    ApplicationData.getInstance().getIFModelData().brightness = brightness;
                }

                if (callback != null) {
                    UiThreadUtils.post(() -> callback.onResult(command.isSuccess()));
                }

                // 待機中のリクエストを処理する前に 100ms 待つ
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                    // Restores the interrupt flag after logging; the parked request below is still
                    // drained.
                    Thread.currentThread().interrupt();
                }

                // Under the same lock as requestSetBrightness, so no request is parked after this check.
                synchronized (BrightnessUseCase.this) {
                    hasSetBrightnessRequested = false;
                    if (waitingSetBrightnessParameter != null) {
                        SetBrightnessParameter tmp = waitingSetBrightnessParameter;
                        waitingSetBrightnessParameter = null;
                        // Re-entering the synchronized method here is allowed because Java
                        // monitors are reentrant; with the flag already cleared, it queues the
                        // parked request.
                        requestSetBrightness(tmp.brightness, tmp.callback);
                    }
                }
            }, brightness, 3));
        } else {
            if (waitingSetBrightnessParameter != null && waitingSetBrightnessParameter.callback != null) {
                // The displaced request is rejected directly on the calling thread, not posted
                // like command results.
                waitingSetBrightnessParameter.callback.onResult(false);
            }

            waitingSetBrightnessParameter = new SetBrightnessParameter();
            waitingSetBrightnessParameter.brightness = brightness;
            waitingSetBrightnessParameter.callback = callback;
        }
    }

    /**
     * Uses the limited title for LIMIT50 and LIMIT80, the same modes in which getBrightnessRealMax
     * lowers the ceiling.
     */
    public String getTitle(Context context) {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        if (model.temperatureMode == IFModelData.TemperatureMode.LIMIT50 ||
            model.temperatureMode == IFModelData.TemperatureMode.LIMIT80) {
            return context.getString(R.string.title_brightness_settings_limited);
        } else {
            return context.getString(R.string.title_brightness_settings);
        }
    }

    public int getBrightness() {
        return ApplicationData.getInstance().getIFModelData().brightness;
    }

    /**
     * LIMIT50 and LIMIT80 map to their capability limits, and any other mode maps to the full
     * maximum.
     */
    public int getBrightnessRealMax() {
        ApplicationData app = ApplicationData.getInstance();
        IFModelData model = app.getIFModelData();
        IIFCapability capability = app.getCapability();
        if (model.temperatureMode == IFModelData.TemperatureMode.LIMIT50) {
            return capability.getBrightnessMaxLimited50();
        } else if (model.temperatureMode == IFModelData.TemperatureMode.LIMIT80) {
            return capability.getBrightnessMaxLimited80();
        } else {
            return capability.getBrightnessMax();
        }
    }

    /**
     * Full capability maximum, regardless of temperature mode.
     */
    public int getBrightnessMax() {
        return ApplicationData.getInstance().getCapability().getBrightnessMax();
    }

    /**
     * Queues a command only when the cache says auto brightness is on, and clears the flag only on
     * success; nothing is reported back.
     */
    public void disableAutoBrightness() {
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        if (model.isAutoBrightnessEnable) {
            QueueingCommandExecutor.getInstance().queueCommand(SetAutoBrightnessCommand.create(command -> {
                if (command.isSuccess()) {
                    model.isAutoBrightnessEnable = false;
                }
            }, false, 3));
        }
    }
}
