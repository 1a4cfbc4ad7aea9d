package com.epson.moverio.library;

/**
 * A UVC control request that the camera refused.
 */
public class UvcException extends LibraryException {
    public UvcException(LibraryErrorCode errorCode) {
        super(errorCode);
    }
}
