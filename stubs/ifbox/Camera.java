package ifbox;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the glasses' UVC camera, a device that is not rebuilt here: its USB device, its
 * units and controls with their ranges, and frames of the size the stream is set to, JPEG images
 * or decoded RGB565 pixels, of a plain pattern that moves from frame to frame. ShadowUsbJNI drives it as the native USB library
 * would.
 */
public final class Camera {
    /** Processing unit and input terminal, as VideoStream's descriptors name their types. */
    static final long PROCESSING_UNIT = 2;
    static final long INPUT_TERMINAL = 1;
    private static final int FRAME_PERIOD = 33;

    public final UsbDevice device;
    /** Control id → {unit, code, min, max, default, current}; the id is the control's code. */
    private final Map<Long, long[]> controls = new LinkedHashMap<>();
    private int width = 640;
    private int height = 480;
    private boolean decode;
    private byte[] lastJpeg;
    private int frames;
    private long nextFrameMillis;

    Camera(int vendorId, int productId, String name) {
        UsbInterface video = new UsbInterface(0, 0, "video", UsbConstants.USB_CLASS_VIDEO, 1, 0);
        video.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x84, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "camera", 0, 100);
        configuration.setInterfaces(new UsbInterface[]{video});
        device = new UsbDevice.Builder(name, vendorId, productId, 0xef, 2, 1, "stand-in", "camera", "1.0",
                new UsbConfiguration[]{configuration}, "0002", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0002";
                    }
                });
        // processing unit: code, min, max, default
        control(PROCESSING_UNIT, 2, -64, 64, 0);      // brightness
        control(PROCESSING_UNIT, 3, 0, 64, 32);       // contrast
        control(PROCESSING_UNIT, 4, 0, 100, 0);       // gain
        control(PROCESSING_UNIT, 5, 0, 2, 1);         // power line frequency
        control(PROCESSING_UNIT, 6, -40, 40, 0);      // hue
        control(PROCESSING_UNIT, 7, 0, 128, 64);      // saturation
        control(PROCESSING_UNIT, 8, 0, 6, 3);         // sharpness
        control(PROCESSING_UNIT, 9, 72, 500, 100);    // gamma
        control(PROCESSING_UNIT, 10, 2800, 6500, 4600); // white balance temperature
        control(PROCESSING_UNIT, 11, 0, 1, 1);        // white balance temperature auto
        // input terminal
        control(INPUT_TERMINAL, 2, 1, 8, 8);          // auto exposure mode: 1 manual, 8 auto
        control(INPUT_TERMINAL, 4, 30, 2047, 166);    // exposure time, 100 us units
    }

    private void control(long unit, int code, long min, long max, long def) {
        controls.put(unit * 100 + code, new long[]{unit, code, min, max, def, def});
    }

    /**
     * The descriptor block VideoStream reads: a unit count, then each unit (id, type, GUID,
     * control count) with its controls (id, code, size, flags, min, max, default, current, a
     * spare byte and two sub-control codes).
     */
    synchronized void writeDescriptors(byte[] target) {
        ByteBuffer out = ByteBuffer.wrap(target).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 2);
        for (long unit : new long[]{INPUT_TERMINAL, PROCESSING_UNIT}) {
            out.putLong(unit).put((byte) (unit == INPUT_TERMINAL ? 2 : 5)).put(new byte[16]);
            long count = controls.values().stream().filter(c -> c[0] == unit).count();
            out.putShort((short) count);
            for (long[] c : controls.values()) {
                if (c[0] == unit) {
                    out.putLong(unit * 100 + c[1]).put((byte) c[1]).putShort((short) 2).put((byte) 3)
                            .putLong(c[2]).putLong(c[3]).putLong(c[4]).putLong(c[5]).put((byte) 0).put((byte) 0).put((byte) 0);
                }
            }
        }
    }

    synchronized long get(long id, int request) {
        long[] c = controls.get(id);
        return c == null ? -1 : c[2 + Math.min(request == 0 ? 3 : request - 1, 3)];
    }

    synchronized boolean set(long id, long value) {
        long[] c = controls.get(id);
        if (c == null || value < c[2] || value > c[3]) {
            return false;
        }
        c[5] = value;
        return true;
    }

    /**
     * The stream's frame size, and whether frames come decoded to RGB565 pixels rather than as
     * the camera's JPEG images.
     */
    synchronized void configure(int width, int height, boolean decode) {
        this.width = width;
        this.height = height;
        this.decode = decode;
    }

    /**
     * The next frame, one every FRAME_PERIOD ms, of the set size with a bright bar that moves
     * right a little each frame: its JPEG image, or its RGB565 pixels when the stream decodes; its
     * length, or -1 when it does not fit.
     */
    int readFrame(byte[] target) {
        long wait = nextFrameMillis - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        int w;
        int h;
        int n;
        boolean pixels;
        synchronized (this) {
            nextFrameMillis = System.currentTimeMillis() + FRAME_PERIOD;
            w = width;
            h = height;
            n = frames++;
            pixels = decode;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int bar = (n * 8) % w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, Math.abs(x - bar) < 16 ? 0xffffff : (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x40);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            return -1;
        }
        synchronized (this) {
            lastJpeg = jpeg.toByteArray();
        }
        if (!pixels) {
            return copy(lastJpeg, target);
        }
        if (w * h * 2 > target.length) {
            return -1;
        }
        ByteBuffer rgb565 = ByteBuffer.wrap(target).order(ByteOrder.LITTLE_ENDIAN);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                rgb565.putShort((short) ((rgb >> 8 & 0xf800) | (rgb >> 5 & 0x07e0) | (rgb >> 3 & 0x001f)));
            }
        }
        return w * h * 2;
    }

    /**
     * The JPEG image of the last frame read; its length, or -1 when none was read or it does not
     * fit.
     */
    synchronized int lastJpeg(byte[] target) {
        return lastJpeg == null ? -1 : copy(lastJpeg, target);
    }

    private static int copy(byte[] data, byte[] target) {
        if (data.length > target.length) {
            return -1;
        }
        System.arraycopy(data, 0, target, 0, data.length);
        return data.length;
    }

    synchronized int frameCount() {
        return frames;
    }
}
