package com.epson.moverio.library.usb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A buffer that the native side writes into; size is the number of bytes it holds.
 */
public final class NativeBuffer {
    public final ByteBuffer buffer;
    public int size;

    public NativeBuffer() {
        this(1024);
    }

    public NativeBuffer(int capacity) {
        buffer = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The first size bytes of data.
     */
    public NativeBuffer(byte[] data, int size) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        this.size = size;
    }
}
