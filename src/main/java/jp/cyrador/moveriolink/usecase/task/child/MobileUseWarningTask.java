/*
 * Shows the mobile-use warning dialog when the preference enables it, and blocks the background
 * thread until that dialog is dismissed. The dialog is posted to the main thread. A local
 * broadcast receiver releases a one-count latch when a dismiss broadcast names
 * MobileUseWarningDialog as its dialog class. The method returns SUCCESS in every case, including
 * when the warning is disabled. cancel does nothing, so only the dismissal or an interrupt ends
 * the wait.
 */
package jp.cyrador.moveriolink.usecase.task.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.CountDownLatch;

import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import jp.cyrador.moveriolink.ui.dialog.message.MobileUseWarningDialog;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerConstant;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.utility.LogUtils;

public class MobileUseWarningTask implements ITask {

    private CountDownLatch countDownLatch;


    @Override
    public TaskResult execute(Context context, UsbDevice usbDevice) {
        boolean isMobileUseWarningEnabled = PreferenceAccessor.isMobileUseWarningEnabled(context);
        if (!isMobileUseWarningEnabled) {
            return TaskResult.SUCCESS;
        }

        // Showing a dialog has to happen on the main thread, while execute runs on a background
        // thread and blocks there.
        new Handler(Looper.getMainLooper()).post(() ->
                DialogDisplayManagerFactory.getInstance().showMobileUseWarningDialog());

        countDownLatch = new CountDownLatch(1);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DialogDisplayManagerConstant.ACTION_DISMISS_DIALOG);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(dismissReceiver, filter);

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            LogUtils.e(e);
            Thread.currentThread().interrupt();
        } finally {
            // Cleared after the wait ends, whether by dismissal or by interrupt.
            countDownLatch = null;
        }
        localBroadcastManager.unregisterReceiver(dismissReceiver);

        return TaskResult.SUCCESS;
    }


    @Override
    public void cancel() {
    }

    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(DialogDisplayManagerConstant.ACTION_DISMISS_DIALOG.equals(intent.getAction())) {
                // Compared by class identity, so dismiss broadcasts for other dialogs leave the
                // latch untouched.
                if(intent.getSerializableExtra(DialogDisplayManagerConstant.EXTRA_DIALOG_CLASS) == MobileUseWarningDialog.class) {
                    countDownLatch.countDown();
                }
            }
        }
    };
}
