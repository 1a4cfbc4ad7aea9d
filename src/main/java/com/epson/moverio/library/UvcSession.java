package com.epson.moverio.library;

import com.epson.moverio.library.usb.UsbDevice;

/**
 * An opened camera: the library's device and the UVC device on it.
 */
public final class UvcSession {
    public final UsbDevice jniDevice;
    public final UvcDevice uvcDevice;

    UvcSession(UsbDevice jniDevice, UvcDevice uvcDevice) {
        this.jniDevice = jniDevice;
        this.uvcDevice = uvcDevice;
    }
}
