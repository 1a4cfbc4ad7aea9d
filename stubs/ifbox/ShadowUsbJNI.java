/*
 * Handles for contexts, devices and streams all come from one counter. k opens a camera that is
 * attached under the given device name, and p maps a stream handle to its device's camera. Every
 * later lookup throws INVALID_CALLING_SEQUENCE once that handle is removed or the camera is
 * unplugged. Control reads and writes, frame reads and RGB565-to-YUV 4:2:0 conversion work on the
 * Camera objects, and reset clears both maps.
 */
package ifbox;

import com.epson.moverio.library.usb.UsbErrorCode;
import com.epson.moverio.library.usb.UsbJNI;
import com.epson.moverio.library.usb.UsbRecordException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native USB library behind UsbJNI (named in robolectric.properties), which
 * cannot be had: it opens the attached stand-in camera, hands out context, device and stream
 * handles, reads and writes the camera's controls, reads its frames and converts them for the
 * recorder's encoder.
 */
@Implements(UsbJNI.class)
public class ShadowUsbJNI {
    private static final Map<Long, Camera> cameras = new HashMap<>();
    private static final Map<String, Camera> attached = new HashMap<>();
    private static long nextHandle = 1;

    static synchronized void plugIn(Camera camera) {
        attached.put(camera.device.getDeviceName(), camera);
    }

    static synchronized void unplug(Camera camera) {
        attached.remove(camera.device.getDeviceName());
    }

    private static synchronized Camera camera(long handle) throws UsbRecordException {
        Camera camera = cameras.get(handle);
        if (camera == null || !attached.containsValue(camera)) {
            throw new UsbRecordException(UsbErrorCode.INVALID_CALLING_SEQUENCE);
        }
        return camera;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // the library is the stand-in itself: nothing to load
    }

    @Implementation
    protected static synchronized long i() {
        return nextHandle++;
    }

    @Implementation
    protected static void b(long contextPointer) {
    }

    @Implementation
    protected static void c(long contextPointer) {
    }

    @Implementation
    protected static synchronized long k(long contextPointer, int fileDescriptor, String deviceName) throws UsbRecordException {
        Camera camera = attached.get(deviceName);
        if (camera == null) {
            throw new UsbRecordException(UsbErrorCode.INVALID_CALLING_SEQUENCE);
        }
        cameras.put(nextHandle, camera);
        return nextHandle++;
    }

    @Implementation
    protected static synchronized void d(long devicePointer) {
        cameras.remove(devicePointer);
    }

    @Implementation
    protected static void a(long devicePointer, String key, String value) {
    }

    @Implementation
    protected static synchronized long p(long devicePointer, int streamId) throws UsbRecordException {
        cameras.put(nextHandle, camera(devicePointer));
        return nextHandle++;
    }

    @Implementation
    protected static void b(long streamHandle, byte[] descriptors) throws UsbRecordException {
        camera(streamHandle).writeDescriptors(descriptors);
    }

    @Implementation
    protected static boolean h(long streamHandle) {
        return false;
    }

    @Implementation
    protected static boolean a(long streamHandle, int compression) {
        // MJPEG only
        return compression == 2;
    }

    @Implementation
    protected static long q(long streamHandle, long unitId, long controlId, int request) throws UsbRecordException {
        long value = camera(streamHandle).get(controlId, request);
        if (value == -1 && request != 0) {
            throw new UsbRecordException(UsbErrorCode.UNSUPPORTED_OPERATION);
        }
        return value;
    }

    @Implementation
    protected static void r(long streamHandle, long unitId, long controlId, long value) throws UsbRecordException {
        if (!camera(streamHandle).set(controlId, value)) {
            throw new UsbRecordException(UsbErrorCode.UNSUPPORTED_OPERATION);
        }
    }

    @Implementation
    protected static void a(long streamHandle, int compression, int pixelFormat, int formatWidth, int formatHeight,
                            int width, int height, int stride, boolean decode) throws UsbRecordException {
        if (compression != 2) {
            throw new UsbRecordException(UsbErrorCode.UNSUPPORTED_OPERATION);
        }
        camera(streamHandle).configure(formatWidth, formatHeight, decode);
    }

    /**
     * Converts an RGB565 picture (sourceFormat 1) of width x height pixels, sourceStride pixels a
     * row, to planar (20) or semi-planar (21) YUV 4:2:0 with targetStride bytes a luma row.
     */
    @Implementation
    protected static void a(int sourceFormat, int width, int height, int sourceStride, byte[] source, int targetFormat,
                            int targetStride, byte[] target) throws UsbRecordException {
        if (sourceFormat != 1 || (targetFormat != 20 && targetFormat != 21)) {
            throw new UsbRecordException(UsbErrorCode.UNSUPPORTED_OPERATION);
        }
        int chroma = targetStride * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = 2 * (y * sourceStride + x);
                int pixel = (source[i] & 0xff) | (source[i + 1] & 0xff) << 8;
                int r = (pixel >> 11 & 0x1f) << 3;
                int g = (pixel >> 5 & 0x3f) << 2;
                int b = (pixel & 0x1f) << 3;
                target[y * targetStride + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    byte u = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                    byte v = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    int c = (y / 2) * (targetStride / 2) + x / 2;
                    if (targetFormat == 20) {
                        target[chroma + c] = u;
                        target[chroma + chroma / 4 + c] = v;
                    } else {
                        target[chroma + 2 * c] = u;
                        target[chroma + 2 * c + 1] = v;
                    }
                }
            }
        }
    }

    @Implementation
    protected static int a(long streamHandle, byte[] frame) throws UsbRecordException {
        return camera(streamHandle).readFrame(frame);
    }

    @Implementation
    protected static int d(long streamHandle, byte[] frame) throws UsbRecordException {
        return camera(streamHandle).readFrame(frame);
    }

    @Implementation
    protected static int s(long streamHandle, byte[] frame) throws UsbRecordException {
        return camera(streamHandle).lastJpeg(frame);
    }

    @Implementation
    protected static long j(long streamHandle) {
        return System.nanoTime();
    }

    @Implementation
    protected static void g(long streamHandle) {
    }

    @Implementation
    protected static void f(long streamHandle) {
    }

    @Implementation
    protected static synchronized void e(long streamHandle) {
        cameras.remove(streamHandle);
    }

    @Resetter
    public static synchronized void reset() {
        cameras.clear();
        attached.clear();
    }
}
