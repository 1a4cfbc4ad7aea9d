package com.epson.moverio.library.usb;

/**
 * One stream of a USB device, held through a native handle.
 */
public abstract class UsbStream {
    final UsbDevice device;
    final int id;
    long nativeHandle;

    UsbStream(UsbDevice device, int id) {
        this.device = device;
        this.id = id;
    }

    public abstract StreamType getStreamType();

    protected abstract void readDescriptors() throws UsbRecordException;

    protected abstract void transfer(long[] endpointFeatures, long payloadSize, int endpointId) throws UsbRecordException;

    protected abstract void disposeHandle(long handle);

    abstract void reset();

    /**
     * Disposes the native handle once; later calls do nothing.
     */
    void close() {
        if (nativeHandle != 0) {
            disposeHandle(nativeHandle);
            nativeHandle = 0;
        }
    }
}
