package com.epson.moverio.library.usb;

/**
 * A consumer of stream frames, such as a recorder, that says whether it takes them now.
 */
interface Readable {
    boolean isReady();
}
