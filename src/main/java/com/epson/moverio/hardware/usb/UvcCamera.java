/*
 * Drives a USB video-class camera from Android: it finds an attached camera whose vendor and
 * product IDs match a known model, opens a session on it, and sets its controls back to device
 * defaults. startCapture streams frames into FrameCallback, which decodes them into previewBitmap,
 * hands bytes to captureDataCallback and draws onto previewHolder. takePicture and startRecording
 * then need the device to be streaming, and they write a JPEG through PictureCallback or an MP4
 * through a MovieRecorder. A broadcast receiver re-finds the device on each USB event, opens it
 * once permission is granted and closes it on detach. captureSettings, pixelFormat and the
 * recorder are shared by all these paths.
 */
package com.epson.moverio.hardware.usb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;

import com.epson.moverio.hardware.camera.CaptureDataCallback;
import com.epson.moverio.hardware.camera.CaptureStateCallback;
import com.epson.moverio.library.Camcorder;
import com.epson.moverio.library.LibraryErrorCode;
import com.epson.moverio.library.LibraryException;
import com.epson.moverio.library.MovieRecorder;
import com.epson.moverio.library.UsbController;
import com.epson.moverio.library.UvcDevice;
import com.epson.moverio.library.UvcDevice.CameraControl;
import com.epson.moverio.library.UvcDevice.ProcessingControl;
import com.epson.moverio.library.UvcSession;
import com.epson.moverio.library.usb.UsbJNI;
import com.epson.moverio.library.usb.UsbRecordException;
import com.epson.moverio.util.shell.ShellUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public final class UvcCamera {
    /**
     * Host boards matched by initUvc against the "ro.board.platform" property. Only platform and
     * supported are read there; the first entry whose platform equals the read value decides
     * whether the platform string is handed to the native device.
     */
    protected enum HostDeviceQuirk {
        HOST_DEVICE_GALAXY_S9_EXYNOS9810("Galaxy S9", "samsung", "exynos5", "exynos9810"),
        HOST_DEVICE_GALAXY_S10_EXYNOS9820("Galaxy S10", "samsung", "exynos5", "exynos9820");

        private String vendor;
        private String chipsetModel;
        private String displayName;
        String platform;
        /**
         * Set to true for every entry by the constructor, so a matching host takes the "supported"
         * branch in initUvc.
         */
        boolean supported;

        HostDeviceQuirk(String displayName, String vendor, String platform, String chipsetModel) {
            this.displayName = displayName;
            this.vendor = vendor;
            this.platform = platform;
            this.chipsetModel = chipsetModel;
            this.supported = true;
        }
    }

    /**
     * Known camera models. findUsbDevice and the USB receiver accept a device only when both
     * vendorId and productId equal one entry's. Declaration order is the search priority in
     * findUsbDevice.
     */
    public enum UvcModel {
        UVC_PROPERTY_BT35E(7119, 11436, "BT-35E",
                new ArrayList<int[]>(Arrays.asList(new int[]{640, 480, 60},
                        new int[]{640, 480, 30},
                        new int[]{640, 480, 15},
                        new int[]{1280, 720, 60},
                        new int[]{1280, 720, 30},
                        new int[]{1280, 720, 15},
                        new int[]{1920, 1080, 30},
                        new int[]{1920, 1080, 15},
                        new int[]{2592, 1944, 15})),
                new ArrayList<String>(Arrays.asList("rgb565", "argb888"))),
        UVC_PROPERTY_NEMO_DEBUG(1208, 11436, "Nemo_debug",
                new ArrayList<int[]>(Arrays.asList(new int[]{640, 480, 60},
                        new int[]{640, 480, 30},
                        new int[]{640, 480, 15},
                        new int[]{1280, 720, 60},
                        new int[]{1280, 720, 30},
                        new int[]{1280, 720, 15},
                        new int[]{1920, 1080, 30},
                        new int[]{1920, 1080, 15},
                        new int[]{2592, 1944, 15})),
                new ArrayList<String>(Arrays.asList("rgb565"))),
        UVC_PROPERTY_NEMO(1208, 3844, "Nemo!!",
                new ArrayList<int[]>(Arrays.asList(new int[]{640, 480, 60},
                        new int[]{640, 480, 30},
                        new int[]{1280, 720, 30},
                        new int[]{1600, 1200, 30},
                        new int[]{1920, 1080, 25})),
                new ArrayList<String>(Arrays.asList("rgb565", "yuv420", "raw10")));

        public int vendorId;
        public int productId;
        public List<String> formats;
        private String label;
        /**
         * Each entry is {width, height, frames per second}; for example {1280, 720, 30} is
         * 1280×720 at 30 fps.
         */
        public List<int[]> sizes;
        private int defaultFlags = 0;

        private UvcModel(int vendorId, int productId, String label, List<int[]> sizes, List<String> formats) {
            this.vendorId = vendorId;
            this.productId = productId;
            this.label = label;
            this.sizes = sizes;
            this.formats = formats;
        }
    }

    /**
     * Handles errors reported by the Camcorder that startCapture starts. Errors are only printed,
     * except that a CANNOT_USE_CODEC error while a recorder exists stops that recorder and drops
     * it.
     */
    private final class CodecErrorHandler implements Camcorder.ErrorCallback {
        private CodecErrorHandler() {
        }

        @Override
        public final void onError(Throwable th) {
            th.printStackTrace();
            // This path does not cancel the storage timer or call onRecordStopped, unlike
            // stopRecording.
            if ((th instanceof LibraryException) && LibraryErrorCode.CANNOT_USE_CODEC == ((LibraryException) th).errorCode && UvcCamera.this.recorder != null) {
                UvcCamera.this.recorder.usbRecorder.stop();
                UvcCamera.this.recorder = null;
            }
        }
    }

    /**
     * Listener for streamed frames during capture: it decodes each frame, passes data to the
     * capture data callback and draws the preview.
     */
    private final class FrameCallback implements UvcDevice.FrameListener {
        private FrameCallback() {
        }

        /**
         * stopRecording runs first because stopCapture would drop the recorder on its own without
         * cancelling the storage timer or calling onRecordStopped.
         */
        @Override
        public final void onError() {
            UvcCamera.this.stopRecording(false);
            UvcCamera.this.stopPreview();
            UvcCamera.this.stopCapture();
        }

        @Override
        public final void onFrame(UvcDevice.Frame frame) throws LibraryException {
            int formatIndex;
            // Only "rgb565" and "argb888" are decoded. "Unknown" maps to 2, which goes to the
            // default case just like any unlisted string, so previewBitmap becomes null for both.
            switch (UvcCamera.this.pixelFormat) {
                case "rgb565":
                    formatIndex = 0;
                    break;
                case "argb888":
                    formatIndex = 1;
                    break;
                case "Unknown":
                    formatIndex = 2;
                    break;
                default:
                    formatIndex = -1;
                    break;
            }
            switch (formatIndex) {
                case 0:
                case 1:
                    UvcCamera.this.previewBitmap = UvcCamera.decodeBitmap(UvcCamera.this, frame.getData(), UvcCamera.this.captureSettings[0], UvcCamera.this.captureSettings[1], UvcCamera.this.pixelFormat);
                    break;
                default:
                    UvcCamera.this.previewBitmap = null;
                    break;
            }
            // The pixel format is matched again here because it decides what the callback gets:
            // pixel bytes of the decoded bitmap, or the raw frame bytes.
            if (UvcCamera.this.captureDataCallback != null) {
                int callbackFormatIndex;
                switch (UvcCamera.this.pixelFormat) {
                    case "rgb565":
                        callbackFormatIndex = 0;
                        break;
                    case "argb888":
                        callbackFormatIndex = 1;
                        break;
                    case "Unknown":
                        callbackFormatIndex = 2;
                        break;
                    default:
                        callbackFormatIndex = -1;
                        break;
                }
                CaptureDataCallback captureDataCallback;
                long timestamp;
                byte[] data;
                switch (callbackFormatIndex) {
                    case 0:
                    case 1:
                        captureDataCallback = UvcCamera.this.captureDataCallback;
                        timestamp = frame.getTimestamp();
                        Bitmap bitmap = UvcCamera.this.previewBitmap;
                        // Decoded formats pass the bitmap's pixel bytes to the callback, not the
                        // frame bytes. For example, 640×480 in RGB_565 is 614,400 bytes. Other
                        // formats pass the frame data unchanged. A frame that fails to decode
                        // is not passed on.
                        if (bitmap == null) {
                            data = null;
                            break;
                        }
                        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
                        bitmap.copyPixelsToBuffer(buffer);
                        data = buffer.array();
                        break;
                    default:
                        captureDataCallback = UvcCamera.this.captureDataCallback;
                        timestamp = frame.getTimestamp();
                        data = frame.getData();
                        break;
                }
                if (data != null) {
                    captureDataCallback.onCaptureData(timestamp, data);
                }
            }
            String tag;
            String message;
            // A null bitmap, whether from an undecoded format or a failed decode, skips drawing
            // and logs the unknown-format warning.
            if (UvcCamera.this.previewBitmap != null) {
                // Drawing needs both a surface holder and the previewing flag; stopPreview clears
                // the flag, so later frames still decode and reach callbacks but are not drawn.
                if (UvcCamera.this.previewHolder == null || !UvcCamera.this.previewing) {
                    return;
                }
                Canvas lockCanvas = UvcCamera.this.previewHolder.lockCanvas();
                if (lockCanvas != null) {
                    // The bitmap is stretched to the surface size without filtering, so aspect
                    // ratio is not kept. A 640×480 frame on a 1920×1080 surface is scaled 3×
                    // across and 2.25× down.
                    lockCanvas.drawBitmap(Bitmap.createScaledBitmap(UvcCamera.this.previewBitmap, UvcCamera.this.previewHolder.getSurfaceFrame().width(), UvcCamera.this.previewHolder.getSurfaceFrame().height(), false), 0.0f, 0.0f, null);
                    UvcCamera.this.previewHolder.unlockCanvasAndPost(lockCanvas);
                    return;
                }
                tag = UvcCamera.this.logTag;
                message = "Can not lock canvas. Probably activity is paused.";
            } else {
                tag = UvcCamera.this.logTag;
                message = "Unknown capture data format. Cannot preview.";
            }
            Log.w(tag, message);
        }
    }

    /**
     * One-shot listener passed to prepareStillCapture by takePicture; it writes the next delivered
     * frame to outputFile.
     */
    private final class PictureCallback implements UvcDevice.FrameListener {
        private String pendingName;
        private String pendingLabel;
        private File outputFile;

        PictureCallback(File outputFile) {
            this.pendingName = "";
            this.pendingLabel = "";
            this.outputFile = outputFile;
        }

        @Override
        public final void onError() {
            UvcCamera.this.stopRecording(false);
            UvcCamera.this.stopPreview();
            UvcCamera.this.stopCapture();
        }

        /**
         * Writes the frame to outputFile, then reports onPictureCompleted. An IOException is
         * printed and the completion callback is skipped.
         */
        @Override
        public final void onFrame(UvcDevice.Frame frame) throws LibraryException {
            try (FileOutputStream fileOutputStream = new FileOutputStream(this.outputFile)) {
                int formatIndex;
                switch (UvcCamera.this.pixelFormat) {
                    case "rgb565":
                        formatIndex = 0;
                        break;
                    case "argb888":
                        formatIndex = 1;
                        break;
                    case "Unknown":
                        formatIndex = 2;
                        break;
                    default:
                        formatIndex = -1;
                        break;
                }
                switch (formatIndex) {
                    case 0:
                    case 1:
                        // Decoded formats are written as JPEG at full quality, as the .jpg name
                        // that takePicture requires says.
                        UvcCamera.decodeBitmap(UvcCamera.this, frame.getData(), UvcCamera.this.captureSettings[0], UvcCamera.this.captureSettings[1], UvcCamera.this.pixelFormat)
                                .compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        break;
                    default:
                        // Other formats are written as raw frame bytes, limited to the buffer's
                        // size; with no buffer, zero bytes are written and the file is left empty.
                        fileOutputStream.write(frame.getData(), 0, frame.buffer == null ? 0 : frame.buffer.size);
                        break;
                }
                // Closing here, before the callback, ensures the file is complete when
                // onPictureCompleted runs. The second close from try-with-resources has no further
                // effect.
                fileOutputStream.close();
                if (UvcCamera.this.captureStateCallback != null) {
                    UvcCamera.this.captureStateCallback.onPictureCompleted();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tag for all log output, taken from the runtime class name.
     */
    public final String logTag = getClass().getSimpleName();
    private final String permissionAction = "com.android.example.USB_PERMISSION";
    private String[] recordPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"};
    private String[] capturePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
    public String[] cameraPermissions = new String[]{"android.permission.CAMERA"};
    private final int zeroValue = 0;
    private final int unsetValue = -1;
    private final int[] defaultFormat = new int[]{640, 480, 30};
    public Context context = null;
    public UsbManager usbManager = null;
    public UsbDevice usbDevice = null;
    private BroadcastReceiver usbReceiver = null;
    public CaptureCallback stateHelper = null;
    public CaptureStateCallback captureStateCallback = null;
    public CaptureDataCallback captureDataCallback = null;
    public SurfaceHolder previewHolder = null;
    private final int audioSourceId = 0;
    private final int audioSampleRate = 44100;
    private boolean rawMode = false;
    /**
     * Chooses the decode path in FrameCallback, PictureCallback and decodeBitmap, and decides
     * whether rawMode is passed to the device. Only "rgb565" and "argb888" yield bitmaps.
     */
    public String pixelFormat = "rgb565";
    /**
     * Read by FrameCallback before each draw; stopPreview sets it to false.
     */
    public boolean previewing = false;
    private Camcorder camcorder = null;
    public UvcDevice uvcDevice = null;
    private UvcSession uvcSession = null;
    /**
     * Non-null while a recording is active. It is set by startRecording and cleared by
     * stopRecording, stopCapture and the codec error handler.
     */
    MovieRecorder recorder = null;
    public UsbController usbController = null;
    /**
     * Latest decoded frame, written on each frame by FrameCallback and then read back by it for
     * the data callback and the preview.
     */
    Bitmap previewBitmap = null;
    /**
     * Holds {width, height, frames per second}. It is cloned so that setResolution and
     * setFrameRate do not change defaultFormat, which initProperties uses to reset them.
     */
    public int[] captureSettings = this.defaultFormat.clone();
    /**
     * Last mode given to setWhiteBalanceMode. getWhiteBalanceMode reads it so that "manual" can be
     * told apart from a preset with the same temperature. closeDevice resets it to "Unknown".
     */
    private String whiteBalanceMode = "Unknown";
    private final long initialDelay = 0;
    /**
     * Period in milliseconds between storage checks while recording; the first check runs at once.
     */
    private long storageCheckPeriod = 10000;
    private final int maxRecordMillis = 7200000;
    private final float storageLowPercent = 10.0F;
    private Timer storageTimer = null;
    /**
     * Wall-clock time in milliseconds when the storage timer was first scheduled for a recording.
     */
    long recordStartTime = 0;
    private final String platformPropertyKey = "ro.board.platform";
    private final String platformCommand = "getprop ro.board.platform";

    /**
     * Gets the USB manager, starts listening for USB broadcasts and looks for an attached known
     * camera. The device is not opened here; initUvc does that, either directly or from the
     * receiver once permission is granted.
     */
    public UvcCamera(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        registerUsbReceiver();
        findUsbDevice();
    }

    /**
     * Turns one frame into a Bitmap of width×height for the given format. It returns null for
     * unhandled formats and, since BitmapFactory returns null on undecodable data, for frames that
     * are not a decodable image.
     */
    static Bitmap decodeBitmap(UvcCamera camera, byte[] data, int width, int height, String format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int formatIndex;
        switch (format) {
            case "rgb565":
                formatIndex = 0;
                break;
            case "argb888":
                formatIndex = 1;
                break;
            case "Unknown":
                formatIndex = 2;
                break;
            default:
                formatIndex = -1;
                break;
        }
        ByteArrayInputStream stream;
        Rect rect;
        switch (formatIndex) {
            case 0:
                // Raw RGB565 frames are copied directly instead of being decoded
                if (camera.rawMode) {
                    // The raw data must hold width×height×2 bytes for RGB_565; for example,
                    // 1280×720 needs 1,843,200 bytes, and a shorter buffer makes
                    // copyPixelsFromBuffer throw.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                    return bitmap;
                }
                // Outside raw mode the frame bytes are treated as a compressed image and decoded
                // by BitmapFactory, with the preferred config matching the pixel format.
                stream = new ByteArrayInputStream(data);
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                rect = new Rect(0, 0, width, height);
                break;
            case 1:
                stream = new ByteArrayInputStream(data);
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                rect = new Rect(0, 0, width, height);
                break;
            default:
                Log.e(camera.logTag, "Unknown format." + format);
                return null;
        }
        return BitmapFactory.decodeStream(stream, rect, options);
    }

    /**
     * Returns the first line of the shell's "getprop" output for the board platform. Splitting on
     * "\r\n" and then on the system line separator turns an output such as "abc\r\n" or "abc\n"
     * into "abc".
     */
    private static String readBoardPlatform() {
        return ShellUtils.execCommand("getprop ro.board.platform").split("\r\n")[0].split(System.getProperty("line.separator"))[0];
    }

    // Frame interval in 100 ns units for the given frame rate
    private static int frameIntervalFor(int frameRate) {
        // Worked values: 15 fps gives 666666 units, about 66.7 ms, and 60 fps gives 166666, about
        // 16.7 ms. An unlisted rate such as 25 falls to the 30 fps interval.
        switch (frameRate) {
            case 0:
                return 2000000;
            case 1:
                return 1000000;
            case 15:
                return 666666;
            case 30:
                return 333333;
            case 60:
                return 166666;
            default:
                return 333333;
        }
    }

    /**
     * Logs the message at error level, then the device's current control values at debug level.
     * Read failures are printed and swallowed, so logging cannot stop initUvc. The caller must
     * ensure uvcDevice is non-null.
     */
    private void logCameraState(String message) {
        try {
            Log.e(this.logTag, message);
            Log.d(this.logTag, "brightness:" + this.uvcDevice.getBrightness() + ",contrast:" + this.uvcDevice.getControl(ProcessingControl.CONTRAST) + ",saturation:" + this.uvcDevice.getControl(ProcessingControl.SATURATION));
            Log.d(this.logTag, "hue:" + this.uvcDevice.getControl(ProcessingControl.HUE) + ",gain:" + this.uvcDevice.getControl(ProcessingControl.GAIN) + ",gamma:" + this.uvcDevice.getControl(ProcessingControl.GAMMA));
            Log.d(this.logTag, "sharpness:" + this.uvcDevice.getSharpness() + ",exposure:" + this.uvcDevice.getExposureTime() + ",exposure mode:" + this.uvcDevice.getAutoExposureMode());
            Log.d(this.logTag, "wb:" + this.uvcDevice.getWhiteBalanceTemperature() + ",wb mode:" + this.uvcDevice.getWhiteBalanceAuto() + ",power line freq:" + this.uvcDevice.getPowerLineFrequency());
        } catch (LibraryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a still capture into a new ".jpg" file and returns 0 once the capture is started, or
     * -1 after logging any failed check. The file must not exist yet, its parent must exist, the
     * camera must be streaming and storage must not be low. The JPEG itself is written later by
     * PictureCallback.
     */
    public final int takePicture(File file) {
        String tag;
        StringBuilder stringBuilder;
        if (file == null) {
            tag = this.logTag;
            stringBuilder = new StringBuilder("Argument error.(");
            stringBuilder.append(file);
            stringBuilder.append(")");
            Log.e(tag, stringBuilder.toString());
        } else if (file.exists()) {
            tag = this.logTag;
            stringBuilder = new StringBuilder("Argument error. Already file exists.");
            Log.e(tag, stringBuilder.toString());
        } else if (file.isDirectory()) {
            tag = this.logTag;
            stringBuilder = new StringBuilder("Argument error. ");
            stringBuilder.append(file.getPath());
            stringBuilder.append(" is directory.");
            Log.e(tag, stringBuilder.toString());
        } else if (file.getPath().endsWith(".jpg")) {
            if (file.getParentFile().exists()) {
                // Taking a picture needs an active capture, because the still is taken from the
                // running stream.
                if (this.uvcDevice == null || (this.uvcDevice != null && !this.uvcDevice.isStreaming())) {
                    Log.e(this.logTag, "Can not take picture.");
                    return -1;
                } else if (isStorageLow(file)) {
                    return -1;
                } else {
                    try {
                        int formatIndex;
                        switch (this.pixelFormat) {
                            case "rgb565":
                                formatIndex = 0;
                                break;
                            case "argb888":
                                formatIndex = 1;
                                break;
                            case "Unknown":
                                formatIndex = 2;
                                break;
                            default:
                                formatIndex = -1;
                                break;
                        }
                        // rawMode reaches the device only for "rgb565". Every other format asks
                        // for non-raw frames, which decodeBitmap or the raw file write then
                        // handles.
                        switch (formatIndex) {
                            case 0:
                                // Both the capture size and the output size come from
                                // captureSettings, so the still has the same resolution as the
                                // stream.
                                this.uvcDevice.prepareStillCapture(this.captureSettings[0], this.captureSettings[1], this.captureSettings[0], this.captureSettings[1], this.rawMode, new PictureCallback(file));
                                break;
                            default:
                                this.uvcDevice.prepareStillCapture(this.captureSettings[0], this.captureSettings[1], this.captureSettings[0], this.captureSettings[1], false, new PictureCallback(file));
                                break;
                        }
                        UvcDevice device = this.uvcDevice;
                        // Without a video stream this throws IllegalStateException, which the
                        // LibraryException handler below does not catch, so it reaches the caller.
                        if (device.videoStream == null) {
                            throw new IllegalStateException();
                        }
                        // A UsbRecordException is wrapped as a LibraryException, so it is printed
                        // and turned into -1 by the handler below.
                        try {
                            device.videoStream.startStillCapture();
                        } catch (UsbRecordException e) {
                            throw new LibraryException(e);
                        }
                        return 0;
                    } catch (LibraryException e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            }
            tag = this.logTag;
            stringBuilder = new StringBuilder("Argument error. ");
            stringBuilder.append(file.getParentFile());
            stringBuilder.append(" is not exists.");
            Log.e(tag, stringBuilder.toString());
        } else {
            tag = this.logTag;
            stringBuilder = new StringBuilder("Argument error. ");
            stringBuilder.append(file.getPath());
            stringBuilder.append(" is invalid extension.");
            Log.e(tag, stringBuilder.toString());
        }
        return -1;
    }

    /**
     * The frame rate may change only while not capturing; setting the current value again is
     * accepted at any time. The value is not checked against the model's size list and takes
     * effect at the next startCapture or startRecording.
     */
    public final void setFrameRate(int value) {
        if (!isCapturing() || value == this.captureSettings[2]) {
            this.captureSettings[2] = value;
            return;
        }
        Log.e(this.logTag, "Can not set property. Because capture started.");
    }

    /**
     * Same rule as setFrameRate: a change is refused and logged while capturing, unless both width
     * and height equal the current ones.
     */
    public final void setResolution(int width, int height) {
        if (!isCapturing() || (width == this.captureSettings[0] && height == this.captureSettings[1])) {
            this.captureSettings[0] = width;
            this.captureSettings[1] = height;
            return;
        }
        Log.e(this.logTag, "Can not set property. Because capture started.");
    }

    /**
     * Maps "auto" to device exposure mode 8 and "manual" to 1; getExposureMode maps those values
     * back. "Unknown" and any other string change nothing. A null mode throws NullPointerException
     * from hashCode, and device errors become IOException.
     */
    public final void setExposureMode(String mode) throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        try {
            int exposureIndex = -1;
            // Each hash case is confirmed by equals, so a different string with a colliding hash
            // still ends in the default case.
            switch (mode.hashCode()) {
                case -1081415738:
                    if (mode.equals("manual")) {
                        exposureIndex = 1;
                        break;
                    }
                    break;
                case 3005871:
                    if (mode.equals("auto")) {
                        exposureIndex = 0;
                        break;
                    }
                    break;
                case 1379812394:
                    if (mode.equals("Unknown")) {
                        exposureIndex = 2;
                        break;
                    }
                    break;
                default:
                    break;
            }
            switch (exposureIndex) {
                case 0:
                    this.uvcDevice.setAutoExposureMode(8);
                    return;
                case 1:
                    this.uvcDevice.setAutoExposureMode(1);
                    return;
                default:
                    return;
            }
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Stops recording, preview and capture, in that order, then releases the native session and
     * controller and clears the device fields so that initUvc can run again. With no controller it
     * does nothing, so repeated calls are harmless. error is passed to stopRecording; the detach
     * receiver sets it so the recorder is not stopped through the detached device.
     */
    public final void closeDevice(boolean error) {
        Log.d(this.logTag, "closeUvcDevice()");
        if (this.usbController != null) {
            stopRecording(error);
            stopPreview();
            stopCapture();
            // The session's device pointer is handed over before the controller is closed, and the
            // controller's context pointer after it.
            if (this.uvcSession != null) {
                UsbJNI.d(this.uvcSession.jniDevice.devicePointer);
            }
            this.usbController.close();
            UsbJNI.c(this.usbController.jniContext.contextPointer);
            this.usbController = null;
            this.uvcSession = null;
            this.uvcDevice = null;
            // Resetting the remembered mode stops a "manual" choice from carrying over into
            // getWhiteBalanceMode for the next device.
            this.whiteBalanceMode = "Unknown";
        }
    }

    /**
     * Asks only when at least one permission is missing. The context must be an Activity, because
     * it is cast to one for the request.
     */
    public final void requestPermissions(String[] permissions, int requestCode) {
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions((Activity) this.context, permissions, requestCode);
        }
    }

    /**
     * Opens the found USB device and resets its controls. It returns true once a device and
     * session exist, even when resetting the controls fails. It returns false when no device or
     * manager is known, when already initialized, or when opening fails.
     */
    public final boolean initUvc() {
        if (this.usbDevice == null || this.usbManager == null) {
            Log.e(this.logTag, "Not found USB Device or Manager.");
            return false;
        } else if (this.uvcSession == null && this.uvcDevice == null) {
            try {
                this.usbController = UsbController.getInstance(this.context);
                UsbJNI.b(this.usbController.jniContext.contextPointer);
                this.uvcSession = this.usbController.openSession((ContextWrapper) this.context);
                this.uvcDevice = this.uvcSession.uvcDevice;
                if (!(this.uvcDevice == null || this.uvcSession == null)) {
                    String readBoardPlatform = UvcCamera.readBoardPlatform();
                    Log.d(this.logTag, "manufacturer:" + Build.MANUFACTURER + ", platform:" + readBoardPlatform + ", chipset:" + Build.HARDWARE);
                    boolean unsupported = false;
                    // Only the first entry whose platform matches is checked, because the loop
                    // breaks on the first match.
                    for (HostDeviceQuirk hostDeviceQuirk : HostDeviceQuirk.values()) {
                        if (hostDeviceQuirk.platform.equals(readBoardPlatform)) {
                            if (hostDeviceQuirk.supported) {
                                Log.d(this.logTag, "This is problematic host device. However, it is supported by camera library.");
                            } else {
                                Log.w(this.logTag, "This is problematic host device and not supported by camera library.");
                                unsupported = true;
                            }
                            break;
                        }
                    }
                    // For a host marked unsupported, the platform is read again and passed with
                    // the property key to the native device before the controls are reset.
                    if (unsupported) {
                        readBoardPlatform = UvcCamera.readBoardPlatform();
                        UvcSession session = this.uvcSession;
                        UsbJNI.a(session.jniDevice.devicePointer, "ro.board.platform", readBoardPlatform);
                    }
                    try {
                        logCameraState("## init uvc property start ##");
                        initProperties();
                        logCameraState("## init uvc property end ##");
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
                Log.e(this.logTag, "Can not get UvcDevice.");
                return false;
            } catch (LibraryException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.w(this.logTag, "Already init.");
            return false;
        }
    }

    /**
     * Returns true only when every listed permission is granted, that is, when checkSelfPermission
     * returns 0 (PERMISSION_GRANTED). An empty array returns true, since 0 granted equals 0
     * requested.
     */
    public final boolean hasPermissions(String[] permissions) {
        LinkedList arr = new LinkedList();
        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(this.context, str) == 0) {
                arr.add(str);
            }
        }
        int size = arr.size();
        int length = permissions.length;
        String tag;
        StringBuilder stringBuilder;
        // Granted permissions are counted rather than compared one by one, so a duplicate entry is
        // counted once on each side and still matches.
        if (size != length) {
            tag = this.logTag;
            stringBuilder = new StringBuilder("Not permitted.");
            stringBuilder.append(arr.size());
            stringBuilder.append(",");
            stringBuilder.append(permissions.length);
            Log.d(tag, stringBuilder.toString());
            return false;
        }
        tag = this.logTag;
        stringBuilder = new StringBuilder("Permitted.");
        Log.d(tag, stringBuilder.toString());
        return true;
    }

    /**
     * Starts recording into a new ".mp4" file and returns 0, or -1 after logging a failure. It
     * checks the file as takePicture does, without the parent-directory or storage check, and also
     * needs streaming capture with no recording already running.
     */
    public final int startRecording(File file) {
        String tag;
        StringBuilder stringBuilder;
        if (file == null) {
            tag = this.logTag;
            stringBuilder = new StringBuilder("Argument error.(");
            stringBuilder.append(file);
            stringBuilder.append(")");
            Log.e(tag, stringBuilder.toString());
        } else if (file.exists()) {
            tag = this.logTag;
            stringBuilder = new StringBuilder("Argument error. Already file exists.");
            Log.e(tag, stringBuilder.toString());
        } else if (file.isDirectory()) {
            tag = this.logTag;
            stringBuilder = new StringBuilder("Argument error. ");
            stringBuilder.append(file.getPath());
            stringBuilder.append(" is directory.");
            Log.e(tag, stringBuilder.toString());
        } else if (file.getPath().endsWith(".mp4")) {
            if (this.uvcDevice == null || (this.uvcDevice != null && !this.uvcDevice.isStreaming())) {
                Log.e(this.logTag, "Can not start record.");
                return -1;
            } else if (this.recorder == null || !this.recorder.usbRecorder.recording) {
                try {
                    // The camcorder from startCapture is used only if it exists and its state is
                    // not failed; otherwise the recorder is built with null in its place.
                    this.recorder = (this.camcorder == null || (this.camcorder != null && this.camcorder.state.failed)) ? new MovieRecorder(this.uvcDevice, null) : new MovieRecorder(this.uvcDevice, this.camcorder);
                    this.recorder.setOutputPath(file.getPath());
                    this.recorder.setFrameRate(this.captureSettings[2]);
                    this.recorder.start();
                    // The timer is a daemon thread and is created only when none exists. It runs
                    // the storage check immediately and then every storageCheckPeriod
                    // milliseconds, until stopRecording cancels it.
                    if (this.storageTimer == null) {
                        this.storageTimer = new Timer(true);
                        this.storageTimer.schedule(new StorageCheckTask(this, file), 0, this.storageCheckPeriod);
                        this.recordStartTime = System.currentTimeMillis();
                    }
                    if (this.captureStateCallback != null) {
                        this.captureStateCallback.onRecordStarted();
                    }
                    return 0;
                } catch (LibraryException e) {
                    e.printStackTrace();
                    return -1;
                }
            } else {
                Log.e(this.logTag, "Already start record.");
                return -1;
            }
        } else {
            tag = this.logTag;
            stringBuilder = new StringBuilder("Argument error. ");
            stringBuilder.append(file.getPath());
            stringBuilder.append(" is invalid extension.");
            Log.e(tag, stringBuilder.toString());
        }
        return -1;
    }

    /**
     * Sets usbDevice to an attached device matching a known model, or to null if none matches, so
     * a detached camera is forgotten.
     */
    public final void findUsbDevice() {
        Iterator it;
        HashMap deviceList = this.usbManager.getDeviceList();
        UsbDevice usbDevice = null;
        it = deviceList.values().iterator();
        // Models are the outer loop, so model order decides which device wins: with devices for
        // both the first and the third model attached, the first model's device is chosen whatever
        // the device list order.
        search:
        for (UvcModel uvcModel : UvcModel.values()) {
            while (it.hasNext()) {
                UsbDevice candidate = (UsbDevice) it.next();
                if (uvcModel.vendorId == candidate.getVendorId() && uvcModel.productId == candidate.getProductId()) {
                    usbDevice = candidate;
                    break search;
                }
            }
            // The iterator is rebuilt because the inner loop used up the previous one while
            // scanning for the last model.
            it = deviceList.values().iterator();
        }
        this.usbDevice = usbDevice;
    }

    /**
     * Sets the colour temperature only when it lies within the device's inclusive minimum and
     * maximum and the current mode is not "auto". Otherwise the value is logged as an argument
     * error and ignored. If the device reports 2800 to 6500, a value of 7000 is ignored and 6500
     * is written.
     */
    public final void setWhiteBalanceTemperature(int value) throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        try {
            this.uvcDevice.getWhiteBalanceTemperature();
            int min = (int) this.uvcDevice.getWhiteBalanceTemperatureMin();
            int max = (int) this.uvcDevice.getWhiteBalanceTemperatureMax();
            this.uvcDevice.queryControl(ProcessingControl.WHITE_BALANCE_TEMPERATURE);
            // getWhiteBalanceMode reads the device, so "auto" here means the device's auto flag is
            // set, not just the remembered mode.
            if (min <= value && value <= max && !getWhiteBalanceMode().equals("auto")) {
                this.uvcDevice.setWhiteBalanceTemperature(value);
                return;
            }
            Log.e(this.logTag, "Argument error.(" + value + ")");
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Remembers the mode and applies it. "auto" sets the auto flag; each preset clears it and
     * writes a fixed temperature, which getWhiteBalanceMode maps back to the preset name. Unknown
     * strings are still remembered but change nothing on the device.
     */
    public final void setWhiteBalanceMode(String mode) throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        try {
            // The mode is stored before the device calls, so it is kept even when one of them
            // throws.
            this.whiteBalanceMode = mode;
            switch (mode) {
                case "auto":
                    this.uvcDevice.setWhiteBalanceAuto(1);
                    return;
                case "cloudy-daylight":
                    this.uvcDevice.setWhiteBalanceAuto(0);
                    this.uvcDevice.setWhiteBalanceTemperature(6000);
                    return;
                case "daylight":
                    this.uvcDevice.setWhiteBalanceAuto(0);
                    this.uvcDevice.setWhiteBalanceTemperature(5500);
                    return;
                case "fluorescent":
                    this.uvcDevice.setWhiteBalanceAuto(0);
                    this.uvcDevice.setWhiteBalanceTemperature(4200);
                    return;
                case "incandescent":
                    this.uvcDevice.setWhiteBalanceAuto(0);
                    this.uvcDevice.setWhiteBalanceTemperature(3200);
                    return;
                // "manual" only clears the auto flag and leaves the current temperature for
                // setWhiteBalanceTemperature to change.
                case "manual":
                    this.uvcDevice.setWhiteBalanceAuto(0);
                    return;
                case "twilight":
                    this.uvcDevice.setWhiteBalanceAuto(0);
                    this.uvcDevice.setWhiteBalanceTemperature(3500);
                    return;
                default:
                    return;
            }
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Ends the recording, cancels the storage timer and reports onRecordStopped. With no recorder
     * it only logs a warning and reports nothing.
     */
    public final void stopRecording(boolean abnormalErr) {
        if (this.recorder == null) {
            Log.w(this.logTag, "Already stop record.");
            return;
        }
        // With abnormalErr set, the recorder is dropped without being stopped; closeDevice sets it
        // when the device has been detached.
        if (!abnormalErr) {
            this.recorder.usbRecorder.stop();
        }
        this.recorder = null;
        if (this.storageTimer != null) {
            this.storageTimer.cancel();
            this.storageTimer = null;
        }
        if (this.captureStateCallback != null) {
            this.captureStateCallback.onRecordStopped();
        }
    }

    /**
     * Registers a receiver for the permission action and for USB attach and detach. Each event
     * first re-runs findUsbDevice, then acts only when the intent's device extra matches a known
     * model. release unregisters it.
     */
    public final void registerUsbReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.android.example.USB_PERMISSION");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        this.usbReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                UvcCamera.this.findUsbDevice();
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                boolean knownModel = false;
                if (usbDevice != null) {
                    for (UvcModel uvcModel : UvcModel.values()) {
                        if (uvcModel.vendorId == usbDevice.getVendorId() && uvcModel.productId == usbDevice.getProductId()) {
                            knownModel = true;
                            break;
                        }
                    }
                }
                if (knownModel) {
                    String str = UvcCamera.this.logTag;
                    if ("com.android.example.USB_PERMISSION".equals(action)) {
                        Log.d(str, "Usb permission check.");

                        // Permission is checked on the device found by findUsbDevice rather than
                        // on the intent's extra, and initUvc runs only when that device has been
                        // granted.
                        if (UvcCamera.this.usbDevice != null && UvcCamera.this.usbManager.hasPermission(UvcCamera.this.usbDevice)) {
                            UvcCamera.this.initUvc();
                            return;
                        }
                        return;
                    } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                        Log.d(str, "Usb device attached.");
                    } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                        Log.d(str, "Usb device detached.");
                        // Detach closes with error set, so the recorder is dropped without being
                        // stopped, then capture and the native session are torn down.
                        UvcCamera.this.closeDevice(true);
                    }
                }
            }
        };
        this.context.registerReceiver(this.usbReceiver, intentFilter);
    }

    /**
     * Returns true when free space on the file's volume is below 10 percent of its total. For
     * example, 5 GB free of 64 GB is about 7.8 percent, which is low. A zero total gives NaN,
     * which fails the comparison and counts as not low.
     */
    final boolean isStorageLow(File file) {
        String str;
        StatFs statFs = new StatFs(file.getParentFile().getAbsolutePath());
        float availableBytes = ((float) statFs.getAvailableBytes()) / ((float) statFs.getTotalBytes());
        float percent = 100.0f * availableBytes;
        StringBuilder stringBuilder;
        if (percent < 10.0F) {
            str = this.logTag;
            stringBuilder = new StringBuilder("Storage is low space. (less than ");
            stringBuilder.append(percent);
            stringBuilder.append("[%])");
            Log.e(str, stringBuilder.toString());
            return true;
        }
        str = this.logTag;
        stringBuilder = new StringBuilder("Storage space is ");
        stringBuilder.append(percent);
        stringBuilder.append("[%])");
        Log.d(str, stringBuilder.toString());
        return false;
    }

    /**
     * Closes the device, then unregisters the receiver once; the field is cleared so that a second
     * call, such as from finalize, does not unregister it again.
     */
    public final void release() {
        closeDevice(false);
        if (this.usbReceiver != null) {
            this.context.unregisterReceiver(this.usbReceiver);
            this.usbReceiver = null;
        }
    }

    /**
     * Missing permissions return 0 after the request is made, not -1, so the caller must call
     * again once they are granted. The camcorder is first tried with prepare(false) and then
     * retried with prepare(true). If the retried start fails, capture continues with camcorder
     * null, and startRecording then builds its MovieRecorder without one. A failure inside
     * prepare(true) reaches the outer handler, which releases the camcorder and returns -1.
     */
    public final int startCapture() {
        if (!hasPermissions(this.capturePermissions)) {
            requestPermissions(this.capturePermissions, 4145);
            Log.w(this.logTag, "Note:It has not been permitted capture yet. Be sure to permit it.");
            return 0;
        } else if (this.usbController == null) {
            Log.e(this.logTag, "Can not start capture.");
            return -1;
        } else if (isCapturing()) {
            Log.w(this.logTag, "Already capture started.");
            return -1;
        } else {
            try {
                // One handler instance serves both start attempts.
                CodecErrorHandler codecErrorHandler = new CodecErrorHandler();
                try {
                    this.camcorder = new Camcorder();
                    this.camcorder.prepare(false);
                    this.camcorder.state.enabled = true;
                    this.camcorder.start(codecErrorHandler);
                } catch (LibraryException firstError) {
                    Log.w(this.logTag, "restart camcorder");
                    this.camcorder.prepare(true);
                    try {
                        this.camcorder.start(codecErrorHandler);
                    } catch (LibraryException e) {
                        e.printStackTrace();
                        this.camcorder.release();
                        this.camcorder = null;
                    }
                }
                int formatIndex;
                switch (this.pixelFormat) {
                    case "rgb565":
                        formatIndex = 0;
                        break;
                    case "argb888":
                        formatIndex = 1;
                        break;
                    case "Unknown":
                        formatIndex = 2;
                        break;
                    default:
                        formatIndex = -1;
                        break;
                }
                // As in takePicture, rawMode reaches the device only for "rgb565", and the output
                // size equals the capture size in captureSettings.
                switch (formatIndex) {
                    case 0:
                        UvcDevice device = this.uvcDevice;
                        device.startCapture(this.captureSettings[0], this.captureSettings[1], UvcCamera.frameIntervalFor(this.captureSettings[2]), this.captureSettings[0], this.captureSettings[1], this.rawMode, new FrameCallback());
                        break;
                    default:
                        this.uvcDevice.startCapture(this.captureSettings[0], this.captureSettings[1], UvcCamera.frameIntervalFor(this.captureSettings[2]), this.captureSettings[0], this.captureSettings[1], false, new FrameCallback());
                        break;
                }
                // onCaptureStarted is reported only after the device has started streaming.
                if (this.captureStateCallback != null) {
                    this.captureStateCallback.onCaptureStarted();
                    return 0;
                }
                return 0;
            } catch (LibraryException e) {
                e.printStackTrace();
                if (this.camcorder != null) {
                    this.camcorder.release();
                    this.camcorder = null;
                }
                return -1;
            }
        }
    }

    /**
     * Does something only while streaming. It stops and drops any recorder, releases the camcorder
     * and stops the device stream, but it neither cancels the storage timer nor reports
     * onRecordStopped; the error and close paths call stopRecording first for that reason.
     */
    public final void stopCapture() {
        if (isCapturing()) {
            if (this.recorder != null) {
                this.recorder.usbRecorder.stop();
                this.recorder = null;
            }
            if (this.camcorder != null) {
                this.camcorder.release();
                this.camcorder = null;
            }
            this.uvcDevice.stopCapture();
            if (this.captureStateCallback != null) {
                this.captureStateCallback.onCaptureStopped();
                return;
            }
            return;
        }
        Log.d(this.logTag, "Already stopped capture.");
    }

    /**
     * Runs release when the object is finalized; release does little if the device and receiver
     * are already gone.
     */
    @Override
    protected final void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            release();
        }
    }

    /**
     * True only when a device is open and reports that it is streaming; the setters and the take
     * and record methods all use this as the "capture started" test.
     */
    public final boolean isCapturing() {
        return (this.uvcDevice == null || !this.uvcDevice.isStreaming()) ? false : true;
    }

    /**
     * Clears the previewing flag so FrameCallback stops drawing; capture keeps running and data
     * callbacks continue.
     */
    public final void stopPreview() {
        if (this.previewing) {
            Log.d(this.logTag, "Stop preview.");
            this.previewing = false;
            if (this.captureStateCallback != null) {
                this.captureStateCallback.onPreviewStopped();
                return;
            }
            return;
        }
        Log.d(this.logTag, "Already stopped preview.");
    }

    /**
     * Returns a new array, so callers cannot change captureSettings through it.
     */
    public final int[] getCaptureSize() {
        return new int[]{this.captureSettings[0], this.captureSettings[1]};
    }

    /**
     * Every getter below throws IOException when no device is open or when the device read fails,
     * and narrows the long value to int.
     */
    public final int getExposureTime() throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        try {
            return (int) this.uvcDevice.getExposureTime();
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    public final String getExposureMode() throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        String str = "Unknown";
        try {
            // Values other than 1 (manual) and 8 (auto), which setExposureMode writes, are
            // reported as "Unknown".
            switch ((int) this.uvcDevice.getAutoExposureMode()) {
                case 1:
                    return "manual";
                case 8:
                    return "auto";
                default:
                    return str;
            }
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    public final int getBrightness() throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        try {
            return (int) this.uvcDevice.getBrightness();
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    public final int getSharpness() throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        try {
            return (int) this.uvcDevice.getSharpness();
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    public final int getWhiteBalanceTemperature() throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        try {
            return (int) this.uvcDevice.getWhiteBalanceTemperature();
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    public final String getWhiteBalanceMode() throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        String str = "Unknown";
        try {
            // The auto flag is checked first, so a value of 1 reads as "auto" whatever mode was
            // remembered.
            switch ((int) this.uvcDevice.getWhiteBalanceAuto()) {
                case 0:
                    // A remembered "manual" wins over the temperature. After
                    // setWhiteBalanceMode("manual") and a temperature of 5500, this returns
                    // "manual", not "daylight".
                    if (this.whiteBalanceMode.equals("manual")) {
                        return "manual";
                    }
                    // Otherwise the temperature selects a preset name. After "daylight" and then
                    // setWhiteBalanceTemperature(5000), no case matches and "Unknown" is returned.
                    switch ((int) this.uvcDevice.getWhiteBalanceTemperature()) {
                        case 3200:
                            return "incandescent";
                        case 3500:
                            return "twilight";
                        case 4200:
                            return "fluorescent";
                        case 5500:
                            return "daylight";
                        case 6000:
                            return "cloudy-daylight";
                        default:
                            return str;
                    }
                case 1:
                    return "auto";
                default:
                    break;
            }
            return "Unknown";
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Maps device value 1 to "50Hz" and 2 to "60Hz"; any other value, 0 included, is "Unknown".
     */
    public final String getPowerLineFrequency() throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        String str = "Unknown";
        try {
            switch ((int) this.uvcDevice.getPowerLineFrequency()) {
                case 1:
                    return "50Hz";
                case 2:
                    return "60Hz";
                default:
                    return str;
            }
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Writes each processing and camera control back to the device's default and, when not
     * capturing, resets captureSettings to 640×480 at 30 fps. Any device error stops the reset
     * partway and becomes IOException.
     */
    public final void initProperties() throws IOException {
        if (this.uvcDevice == null) {
            throw new IOException();
        }
        try {
            this.uvcDevice.setBrightness(this.uvcDevice.getDefaultValue(ProcessingControl.BRIGHTNESS));
            UvcDevice device = this.uvcDevice;
            long value = this.uvcDevice.getDefaultValue(ProcessingControl.CONTRAST);
            device.setControl(ProcessingControl.CONTRAST, value);
            device = this.uvcDevice;
            value = this.uvcDevice.getDefaultValue(ProcessingControl.SATURATION);
            device.setControl(ProcessingControl.SATURATION, value);
            device = this.uvcDevice;
            value = this.uvcDevice.getDefaultValue(ProcessingControl.HUE);
            device.setControl(ProcessingControl.HUE, value);
            device = this.uvcDevice;
            value = this.uvcDevice.getDefaultValue(ProcessingControl.GAIN);
            device.setControl(ProcessingControl.GAIN, value);
            device = this.uvcDevice;
            value = this.uvcDevice.getDefaultValue(ProcessingControl.GAMMA);
            device.setControl(ProcessingControl.GAMMA, value);
            this.uvcDevice.setSharpness(this.uvcDevice.getDefaultValue(ProcessingControl.SHARPNESS));
            // Exposure is switched to manual before the default exposure time is written, and the
            // default exposure mode is written after it, so the mode ends at the device default.
            setExposureMode("manual");
            this.uvcDevice.setExposureTime(this.uvcDevice.getDefaultCameraValue(CameraControl.EXPOSURE_TIME_ABSOLUTE));
            this.uvcDevice.setAutoExposureMode(this.uvcDevice.getDefaultCameraValue(CameraControl.AUTO_EXPOSURE_MODE));
            // The same order applies to white balance. The remembered mode stays "manual" even
            // when the default auto flag is 1; getWhiteBalanceMode then still reports "auto",
            // because it checks the flag first.
            setWhiteBalanceMode("manual");
            this.uvcDevice.setWhiteBalanceTemperature(this.uvcDevice.getWhiteBalanceTemperatureDefault());
            this.uvcDevice.setWhiteBalanceAuto(this.uvcDevice.getDefaultValue(ProcessingControl.WHITE_BALANCE_TEMPERATURE_AUTO));
            this.uvcDevice.setPowerLineFrequency(this.uvcDevice.getDefaultValue(ProcessingControl.POWER_LINE_FREQUENCY));
            // While capturing, setResolution and setFrameRate would refuse a change, so the reset
            // is skipped and the running format is kept.
            if (!isCapturing()) {
                setResolution(this.defaultFormat[0], this.defaultFormat[1]);
                setFrameRate(this.defaultFormat[2]);
            }
        } catch (LibraryException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }
}
