package com.epson.moverio.hardware.usb;

/**
 * Notices from a USB device helper to its owner. Each owner overrides the notice it needs; the
 * others do nothing.
 */
public abstract class CaptureCallback {
    public void onStateChanged() {
    }

    public void onDetached() {
    }
}
