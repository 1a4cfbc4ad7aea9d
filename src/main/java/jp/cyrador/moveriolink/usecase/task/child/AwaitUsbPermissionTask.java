/*
 * Blocks the calling background thread until the user answers the USB permission prompt. execute
 * returns at once if permission is already held. Otherwise it requests permission with a broadcast
 * PendingIntent, registers a receiver for that action, and waits on a one-count latch. The latch
 * is released either by the receiver or by cancel from another thread. The shared taskResult field
 * carries the outcome: it becomes USB_PERMISSION_NOT_GRANTED on denial or CANCEL on cancel.
 */
package jp.cyrador.moveriolink.usecase.task.child;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.concurrent.CountDownLatch;

import jp.cyrador.moveriolink.utility.LogUtils;

public class AwaitUsbPermissionTask implements ITask {
    private CountDownLatch countDownLatch;
    private TaskResult taskResult = TaskResult.SUCCESS;

    private BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("usb permission = " + intent.getAction() + ", extras = " + intent.getExtras());

            if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                taskResult = TaskResult.USB_PERMISSION_NOT_GRANTED;
            }

            countDownLatch.countDown();
        }
    };

    @Override
    public TaskResult execute(Context context, UsbDevice usbDevice) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            // Without a USB service this returns the current taskResult, which is SUCCESS for a
            // fresh instance.
            return taskResult;
        }

        if (usbManager.hasPermission(usbDevice)) {
            taskResult = TaskResult.SUCCESS;
            return taskResult;
        }

        // The latch exists before the request is made and the receiver registered, so a reply
        // always has a latch to count down.
        countDownLatch = new CountDownLatch(1);
        Intent usbPermissionIntent = new Intent("jp.cyrador.moveriosmlink.action.USB_PERMISSION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, usbPermissionIntent, 0);
        usbManager.requestPermission(usbDevice, pendingIntent);
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.cyrador.moveriosmlink.action.USB_PERMISSION");
        context.registerReceiver(usbPermissionReceiver, filter);
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            LogUtils.e(e);
            Thread.currentThread().interrupt();
        } finally {
            // Clearing the latch makes a later cancel a no-op.
            countDownLatch = null;
        }
        context.unregisterReceiver(usbPermissionReceiver);

        return taskResult;
    }

    @Override
    public void cancel() {
        // Reading the field once into a local keeps the null check and countDown on the same latch
        // even if execute clears the field in between.
        CountDownLatch latch = countDownLatch;
        if(latch != null) {
            taskResult = TaskResult.CANCEL;
            latch.countDown();
        }
    }
}
