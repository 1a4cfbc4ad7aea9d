package com.epson.moverio.library;

/**
 * Why a camera library call failed.
 */
public enum LibraryErrorCode {
    CANNOT_USE_CODEC,
    DEVICE_NOT_FOUND,
    NOT_SUPPORTED,
    OUT_OF_RANGE,
    STREAM_ERROR
}
