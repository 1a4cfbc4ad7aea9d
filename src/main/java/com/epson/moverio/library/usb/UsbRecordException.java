package com.epson.moverio.library.usb;

/**
 * A failure of the USB stream layer; errorCode is null when only a message is given.
 */
public class UsbRecordException extends Exception {
    public final UsbErrorCode errorCode;

    public UsbRecordException(UsbErrorCode errorCode) {
        this(errorCode, String.valueOf(errorCode), null);
    }

    public UsbRecordException(UsbErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public UsbRecordException(String message) {
        this(null, message, null);
    }

    public UsbRecordException(String message, Throwable cause) {
        this(null, message, cause);
    }
}
