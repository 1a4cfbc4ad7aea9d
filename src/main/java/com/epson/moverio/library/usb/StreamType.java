/*
 * Kinds of stream a UsbStream reports; VIDEO is the only kind.
 */
package com.epson.moverio.library.usb;

public enum StreamType {
    VIDEO
}
