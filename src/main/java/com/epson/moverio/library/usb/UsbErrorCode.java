package com.epson.moverio.library.usb;

/**
 * Why a USB stream or recorder call failed.
 */
public enum UsbErrorCode {
    UNSUPPORTED_OPERATION,
    INVALID_CALLING_SEQUENCE,
    STREAMING_STARTED,
    RECORDING_STARTED,
    FILE_NOT_OPENED,
    CANNOT_USE_CODEC,
    ERROR_DECODE,
    DECODING_DISABLED
}
