/*
 * Finds the first attached box whose vendor and product ids match a UsbHidType entry, opens it and
 * claims its first HID interface that has an IN endpoint, and exposes the connection and endpoint
 * through public fields. The receiver that the constructor registers opens the box on a permission
 * grant, releases it and tells the callback on detach, and rescans after every broadcast.
 * deviceConnection, hidInterface and endpoint are set together by claimInterface and cleared
 * together by releaseDevice. close drops only the connection; release also unregisters the
 * receiver.
 */
package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;

/**
 * The glasses' HID sensor interface on the IF box. SensorHub reads its reports from endpoint
 * through deviceConnection; its USB receiver follows permission, attach and detach.
 */
public final class UsbHidController {
    public final String tag = getClass().getSimpleName();
    public Context context;
    public UsbManager usbManager;
    public UsbDevice device;
    /**
     * Non-null only between a successful claimInterface and the next releaseDevice; endpoint
     * follows it.
     */
    public UsbDeviceConnection deviceConnection;
    public UsbEndpoint endpoint;
    public CaptureCallback callback;
    private UsbInterface hidInterface;
    private BroadcastReceiver usbReceiver;

    /**
     * The boxes that carry the sensor interface, with the sensor type codes each one reports.
     */
    public enum UsbHidType {
        USB_HID_TYPE_BT35E(0x0483, 0x5750, new int[]{1, 2, 4, 11}),
        USB_HID_TYPE_BT30C(0x04b8, 0x0c0c, new int[]{1, 2, 4, 5, 9, 10, 11}),
        USB_HID_TYPE_NEMO_IF(0x04b8, 0x0d12, new int[]{1, 2, 4, 5, 9, 10, 11}),
        USB_HID_TYPE_NEMO_IFC(0x04b8, 0x0c0e, new int[]{1, 2, 4, 5, 9, 10, 11});

        public final int vendorId;
        public final int productId;
        /**
         * Handed out only as a clone by getSupportedTypes, so callers cannot change the table.
         */
        final int[] supportedTypes;

        UsbHidType(int vendorId, int productId, int[] supportedTypes) {
            this.vendorId = vendorId;
            this.productId = productId;
            this.supportedTypes = supportedTypes;
        }
    }

    public UsbHidController(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        registerUsbReceiver();
        updateState();
    }

    public final void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A missing or unlisted device in the extra skips all three branches, but
                // updateState below still runs.
                boolean isFound = typeOf(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)) != null;

                if (isFound) {
                    // This is the same permission action string as in UsbCdcDevice. Each receiver
                    // filters the grant against its own device table; a refusal opens nothing.
                    if ("com.android.example.USB_PERMISSION".equals(action)
                            && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        try {
                            openDevice();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                        Log.d(tag, "Usb device attached.");
                    } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                        Log.d(tag, "Usb device detached.");
                        releaseDevice();
                        if (callback != null)
                            callback.onDetached();
                    }
                }
                // Runs for every broadcast the filter passes, so device follows the current device
                // list even when the event was for another device.
                updateState();
            }
        };
        context.registerReceiver(usbReceiver, filter);
    }

    /**
     * Sets device to the first attached box of the UsbHidType table, or null.
     */
    public final void findDevice() {
        device = null;
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            if (typeOf(candidate) != null) {
                device = candidate;
                // With several matching boxes attached, the one the device list yields first wins.
                return;
            }
        }
    }

    /**
     * Looks for the box again and drops the connection when it has gone.
     */
    public final void updateState() {
        findDevice();
        // A null device with no connection changes nothing.
        if (device == null && deviceConnection != null) {
            releaseDevice();
        }
    }

    /**
     * The sensor type codes of the attached box; empty when none is attached.
     */
    public final int[] getSupportedTypes() {
        UsbHidType type = typeOf(device);
        return type == null ? new int[0] : type.supportedTypes.clone();
    }

    /**
     * Opens the box and claims its HID interface with the interface's IN endpoint.
     */
    public final boolean claimInterface() {
        // An existing connection is kept and reported as success without reopening; a null device
        // fails.
        if (device == null || deviceConnection != null) {
            return deviceConnection != null;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_HID) {
                continue;
            }
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint candidate = usbInterface.getEndpoint(j);
                if (candidate.getDirection() == UsbConstants.USB_DIR_IN) {
                    // The device is opened only once an IN endpoint is found; the first HID
                    // interface with one is the only one tried.
                    UsbDeviceConnection connection = usbManager.openDevice(device);
                    if (connection == null || !connection.claimInterface(usbInterface, true)) {
                        Log.e(tag, "Could not claim the HID interface.");
                        // A failed claim closes the connection it opened and returns false without
                        // trying later interfaces.
                        if (connection != null) {
                            connection.close();
                        }
                        return false;
                    }
                    deviceConnection = connection;
                    hidInterface = usbInterface;
                    endpoint = candidate;
                    return true;
                }
            }
        }
        Log.e(tag, "Not found HID interface.");
        return false;
    }

    /**
     * Called when the user grants the USB permission.
     */
    public final void openDevice() throws IOException {
        findDevice();
        // findDevice runs first so the permission check sees the current device; claimInterface
        // returns true when a connection is already open. The thrown IOException carries no
        // message.
        if (device == null || !usbManager.hasPermission(device) || !claimInterface()) {
            throw new IOException();
        }
    }

    public final void releaseDevice() {
        if (deviceConnection != null) {
            // hidInterface is the interface claimed with this connection, so it is released before
            // the connection closes.
            deviceConnection.releaseInterface(hidInterface);
            deviceConnection.close();
        }
        // The fields are cleared even when nothing was open, so repeated calls do nothing more.
        deviceConnection = null;
        hidInterface = null;
        endpoint = null;
    }

    public final void close() {
        releaseDevice();
    }

    public final void release() {
        releaseDevice();
        if (usbReceiver != null) {
            // Nulling the field keeps a second release from unregistering the receiver twice.
            context.unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
    }

    private static UsbHidType typeOf(UsbDevice candidate) {
        if (candidate != null) {
            for (UsbHidType type : UsbHidType.values()) {
                // Both ids must match; for example a device with vendor 0x04b8 and product 0x0d12
                // gives USB_HID_TYPE_NEMO_IF.
                if (type.vendorId == candidate.getVendorId() && type.productId == candidate.getProductId()) {
                    return type;
                }
            }
        }
        return null;
    }
}
