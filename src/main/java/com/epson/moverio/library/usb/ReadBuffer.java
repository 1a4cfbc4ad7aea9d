package com.epson.moverio.library.usb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A descriptor block that the native side fills, read in order.
 */
final class ReadBuffer {
    final ByteBuffer buffer = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

    void read(byte[] target) {
        buffer.get(target);
    }
}
