package com.epson.moverio.library.usb;

/**
 * A USB device that the library opened; its streams hang off it.
 */
public final class UsbDevice {
    public final long devicePointer;

    public UsbDevice(long devicePointer) {
        this.devicePointer = devicePointer;
    }
}
