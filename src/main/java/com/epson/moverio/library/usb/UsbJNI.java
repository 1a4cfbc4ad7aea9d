package com.epson.moverio.library.usb;

/**
 * Entry points of the native USB library. Handles are native pointers.
 */
public final class UsbJNI {
    static {
        System.loadLibrary("usbjni");
    }

    private UsbJNI() {
    }

    // context and device
    /** A new USB context; its pointer. */
    public static native long i();

    public static native void b(long contextPointer);

    public static native void c(long contextPointer);

    public static native void d(long devicePointer);

    public static native void a(long devicePointer, String key, String value);

    /** Opens the device behind the connection's file descriptor; its pointer. */
    public static native long k(long contextPointer, int fileDescriptor, String deviceName) throws UsbRecordException;

    /** Opens a stream of the device; its handle. */
    static native long p(long devicePointer, int streamId) throws UsbRecordException;

    /** A control's current (request 0), minimum (1), maximum (2) or default (3) value. */
    static native long q(long streamHandle, long unitId, long controlId, int request) throws UsbRecordException;

    /** The last frame read, as the camera sent it; its length. */
    static native int s(long streamHandle, byte[] frame) throws UsbRecordException;

    /** Sets a control's current value. */
    static native void r(long streamHandle, long unitId, long controlId, long value) throws UsbRecordException;

    // pixel conversion
    static native void a();

    static native boolean d();

    static native void a(int sourceFormat, int imageWidth, int imageHeight, int decodeWidth, int format, byte[] imageData,
                         int targetFormat, int frameStride, int imageLen, byte[] frameData, boolean verticalFlip,
                         boolean horizontalFlip) throws UsbRecordException;

    static native void a(int sourceFormat, int decodeWidth, int format, int imageLen, byte[] imageData, int targetFormat,
                         int frameStride, byte[] frameData) throws UsbRecordException;

    static native void a(int pixelFormat, int formatWidth, int formatHeight, int decodedWidth, int decodedHeight,
                         byte[] source, int outputWidth, int outputHeight, byte[] target);

    // video stream
    static native void b(long streamHandle, byte[] descriptors) throws UsbRecordException;

    static native boolean h(long streamHandle);

    static native void a(long[] endpointFeatures, long payloadSize, int endpointId) throws UsbRecordException;

    static native void e(long streamHandle);

    static native boolean a(long streamHandle, int compression);

    static native void a(long streamHandle, int compression, int pixelFormat, int formatWidth, int formatHeight,
                         int width, int height, int stride, boolean decode) throws UsbRecordException;

    static native void g(long streamHandle);

    static native void f(long streamHandle);

    static native int a(long streamHandle, byte[] frame) throws UsbRecordException;

    static native int d(long streamHandle, byte[] frame) throws UsbRecordException;

    static native void c(long streamHandle, byte[] frame) throws UsbRecordException;

    static native long j(long streamHandle);

    // recorder and audio
    static native long a(UsbAudioSource source);

    static native void a(long[] handles, long streamHandle, long audioHandle) throws UsbRecordException;

    static native void e(long audioHandle, byte[] formats);

    static native void l(long recorderHandle) throws UsbRecordException;

    static native void m(long recorderHandle);
}
