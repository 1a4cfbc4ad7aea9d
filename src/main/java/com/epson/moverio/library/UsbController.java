package com.epson.moverio.library;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The camera library's USB context; it opens the attached camera as a UvcSession.
 */
public final class UsbController {
    /**
     * The native USB context.
     */
    public static final class JniContext {
        public final long contextPointer;

        JniContext(long contextPointer) {
            this.contextPointer = contextPointer;
        }
    }

    public JniContext jniContext;

    private UsbController() {
    }

    /**
     * The camera library is not available on this build.
     */
    public static UsbController getInstance(Context context) throws LibraryException {
        throw new LibraryException(LibraryErrorCode.DEVICE_NOT_FOUND);
    }

    public UvcSession openSession(ContextWrapper context) throws LibraryException {
        throw new LibraryException(LibraryErrorCode.DEVICE_NOT_FOUND);
    }

    public void close() {
    }
}
