package com.epson.moverio.library.usb;

/**
 * Ids of the USB device that the library opened last.
 */
public final class UsbDeviceInfo {
    static int vendorId;
    static int productId;

    private UsbDeviceInfo() {
    }

    public static int getVendorId() {
        return vendorId;
    }

    public static int getProductId() {
        return productId;
    }
}
