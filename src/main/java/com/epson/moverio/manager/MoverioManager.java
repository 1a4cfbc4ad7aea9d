/*
 * Keeps one process-wide CDC controller, HID controller and camera helper in static fields,
 * creating them on first construction and re-registering their receivers on later ones. Static
 * queries report whether the app runs on a standalone unit or an attached interface and what that
 * interface is called. The release methods set the static references to null, so the getters
 * return null until a new MoverioManager is constructed.
 */
package com.epson.moverio.manager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.epson.moverio.hardware.usb.UsbCdcDevice;
import com.epson.moverio.hardware.usb.UsbHidController;
import com.epson.moverio.hardware.usb.UvcCamera;

public final class MoverioManager {
    /**
     * Static, so all MoverioManager instances share these three objects.
     */
    private static UsbCdcDevice deviceController;
    private static UsbHidController hidDevice;
    private static UvcCamera deviceHelper;
    private final String logTag = getClass().getSimpleName();
    private final String brandName = "MOVERIO";
    private Context context = null;

    public MoverioManager(Context context) {
        this.context = context;

        // Only the first construction creates each object; later constructions call
        // registerUsbReceiver on the existing one.
        if (deviceController == null)
            deviceController = new UsbCdcDevice(this.context);
        else
            deviceController.registerUsbReceiver();

        if (hidDevice == null)
            hidDevice = new UsbHidController(this.context);
        else
            hidDevice.registerUsbReceiver();

        if (deviceHelper == null)
            deviceHelper = new UvcCamera(this.context);
        else
            deviceHelper.registerUsbReceiver();
    }

    public static UsbCdcDevice getUsbCdcDevice() {
        return deviceController;
    }

    /**
     * The reference is set to null even when closeDeviceIfUnused returned early because another
     * type is still opened; the opened flags live on in UsbCdcDevice's static map.
     */
    public static void releaseUsbCdcDevice(UsbCdcDevice.UsbCdcControlType aType) {
        if (deviceController != null) {
            deviceController.closeDeviceIfUnused(aType);
            deviceController = null;
        }
    }

    public static UsbHidController getHidDevice() {
        return hidDevice;
    }

    public static UvcCamera getDeviceHelper() {
        return deviceHelper;
    }

    public static void releaseHidDevice() {
        if (hidDevice != null) {
            hidDevice.release();
            hidDevice = null;
        }
    }

    public static void releaseDeviceHelper() {
        if (deviceHelper != null) {
            deviceHelper.release();
            deviceHelper = null;
        }
    }


    /**
     * Needs a constructed, unreleased MoverioManager, because it dereferences the three statics.
     * Off a standalone unit it probes CDC, then HID, then camera: finding any gives "Interface",
     * finding none gives "Unknown".
     */
    public static String getDeviceType() {
        String type;
        if (Build.BRAND.equals("MOVERIO")) {
            type = "Standalone";
        } else {
            deviceController.findDevice();
            if (deviceController.device == null) {
                hidDevice.updateState();
                if (hidDevice.device == null) {
                    deviceHelper.findUsbDevice();
                    if (deviceHelper.usbDevice == null) {
                        return "Unknown";
                    }
                }
            }
            type = "Interface";
        }
        return type;
    }

    public static String getDeviceName() {
        String name;

        // For "Interface", the name comes only from the CDC table, with the last matching entry
        // winning; if the interface was detected only through HID or the camera, the result is
        // null.
        switch (getDeviceType()) {
            case "Standalone":
                name = Build.PRODUCT;
                break;

            case "Interface":
                name = null;
                if (deviceController.device == null) {
                    Log.e(deviceController.logTag, "Not found USB Device.");
                    break;
                }
                for (UsbCdcDevice.UsbCdcProperty property : UsbCdcDevice.UsbCdcProperty.values()) {
                    if (property.vendorId == deviceController.device.getVendorId() &&
                            property.productId == deviceController.device.getProductId()) {
                        name = property.label;
                    }
                }
                break;

            default:
                name = "Unknown";
                break;
        }
        return name;
    }
}
