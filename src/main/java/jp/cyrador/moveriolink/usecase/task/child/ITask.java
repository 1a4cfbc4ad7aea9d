/*
 * A blocking setup step for a USB device; cancel may stop it early.
 */
package jp.cyrador.moveriolink.usecase.task.child;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public interface ITask {
    TaskResult execute(Context context, UsbDevice usbDevice);
    void cancel();
}
