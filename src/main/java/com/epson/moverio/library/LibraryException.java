package com.epson.moverio.library;

import com.epson.moverio.library.usb.UsbErrorCode;
import com.epson.moverio.library.usb.UsbRecordException;

/**
 * A failure of the camera library.
 */
public class LibraryException extends Exception {
    public final LibraryErrorCode errorCode;

    public LibraryException(LibraryErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * A stream failure; a codec failure keeps its code, so the camera can drop its recorder.
     */
    public LibraryException(Throwable cause) {
        super(cause);
        this.errorCode = cause instanceof UsbRecordException
                && ((UsbRecordException) cause).errorCode == UsbErrorCode.CANNOT_USE_CODEC
                ? LibraryErrorCode.CANNOT_USE_CODEC : LibraryErrorCode.STREAM_ERROR;
    }
}
