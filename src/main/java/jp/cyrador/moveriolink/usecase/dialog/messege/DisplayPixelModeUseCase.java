/*
 * Switches the display to 720P pixel mode and reports back once the display is showing again.
 * changeDisplay720Mode starts a display-state polling thread, then queues a
 * SetDisplayPixelModeCommand. When the command completes, a local broadcast receiver waits for the
 * thread's displaying action, then stops the thread, unregisters itself and posts onFinish to the
 * UI thread.
 */
package jp.cyrador.moveriolink.usecase.dialog.messege;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import jp.cyrador.moveriolink.gateway.command.instruction.SetDisplayPixelModeCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.usecase.command.polling.DisplayStatePollingThread;
import jp.cyrador.moveriolink.utility.UiThreadUtils;

public class DisplayPixelModeUseCase {

    public interface PixelModeCallback {
        void onFinish();
    }


    /**
     * 720Pモードで映像表示
     */
    public void changeDisplay720Mode(PixelModeCallback callback, Context context) {
        // The polling thread starts before the command is queued and is terminated by the receiver
        // below, or when the command fails.
        final DisplayStatePollingThread thread = new DisplayStatePollingThread(context);
        thread.start();

        // Runs when the queued command completes. The receiver is registered only here, so it
        // hears only displaying broadcasts sent after completion.
        SetDisplayPixelModeCommand.Callback commandCallback = command -> {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DisplayStatePollingThread.ACTION_DISPLAY_STATE_DISPLAYING);

            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DisplayStatePollingThread.ACTION_DISPLAY_STATE_DISPLAYING.equals(action)) {
                        thread.terminate();
                        // Unregistering on the first displaying action makes onFinish fire once.
                        // The thread and the callback are captured from the enclosing call.
                        instance.unregisterReceiver(this);

                        if (callback != null) {
                            UiThreadUtils.post(callback::onFinish);
                        }
                    }
                }
            };
            instance.registerReceiver(receiver, intentFilter);

            // On success, onFinish waits for the displaying broadcast. On failure the polling and
            // the receiver stop, and it is called at once, on whatever thread runs this callback.
            if (command.isSuccess()) {
                // Only a successful command sets the 720 mode flag in the shared IF model data.
                ApplicationData.getInstance().getIFModelData().changed720mode = true;
            } else {
                thread.terminate();
                instance.unregisterReceiver(receiver);
                if (callback != null) {
                    callback.onFinish();
                }
            }

        };
        QueueingCommandExecutor.getInstance().queueCommand(SetDisplayPixelModeCommand.create(
                commandCallback, SetDisplayPixelModeCommand.DisplayPixelMode.TYPE720, 3));
    }
}
