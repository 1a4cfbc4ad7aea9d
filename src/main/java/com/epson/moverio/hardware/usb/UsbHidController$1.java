package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;

/**
 * Handles permission, attach and detach broadcasts for the HID controller. Device-specific actions
 * run only when the intent's device matches a UsbHidType entry.
 */
final class UsbHidController$1 extends BroadcastReceiver {
    final UsbHidController controller;

    UsbHidController$1(UsbHidController controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice usbDevice = null;
        boolean isFinded = false;

        if (null != (usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)))
            for (UsbHidController.UsbHidType e : UsbHidController.UsbHidType.values())
                if (e.vendorId == usbDevice.getVendorId()
                        && e.productId == usbDevice.getProductId()) {
                    isFinded = true;
                    break;
                }
        if (isFinded) {
            // This is the same permission action string as in UsbCdcDevice. Each receiver filters
            // the grant against its own device table; a refusal opens nothing.
            if ("com.android.example.USB_PERMISSION".equals(action)
                    && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                try {
                    controller.openDevice();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                Log.d(controller.tag, "Usb device attached.");
                CaptureCallback callback = controller.callback;
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                Log.d(controller.tag, "Usb device detached.");
                controller.releaseDevice();
                if (controller.callback != null)
                    controller.callback.onDetached();
            }
        }
        // Runs for every broadcast, including those for unrelated devices.
        controller.updateState();
    }
}
