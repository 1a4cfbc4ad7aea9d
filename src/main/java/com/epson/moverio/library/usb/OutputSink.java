package com.epson.moverio.library.usb;

import java.nio.ByteBuffer;

/**
 * Takes each buffer that a decoder puts out.
 */
interface OutputSink {
    void consume(ByteBuffer buffer, int length);
}
