/*
 * Wraps an opened UVC camera for the camera library: it starts and stops the video stream, turns
 * stream frames into library Frames, and reads and writes the camera's controls. Every control
 * call goes first through find, which looks the control up by enum name among the stream's unit
 * descriptors, and then through the native device's getControl or setControl. The constructor
 * turns on stream timestamps and caches the brightness, sharpness, exposure-time and white-balance
 * ranges; later only the update*Range methods refresh them. UsbController creates the device and
 * calls close when its session ends.
 */
package com.epson.moverio.library;

import com.epson.moverio.library.usb.NativeBuffer;
import com.epson.moverio.library.usb.UsbDevice;
import com.epson.moverio.library.usb.UsbRecordException;
import com.epson.moverio.library.usb.VideoStream;

/**
 * A UVC camera opened through a UvcSession: its video stream and the controls its units carry.
 */
public final class UvcDevice {
    /**
     * These names must match those of the unit descriptors' control enums, since find compares by
     * name alone.
     */
    public enum CameraControl {
        AUTO_EXPOSURE_MODE,
        EXPOSURE_TIME_ABSOLUTE
    }

    public enum ProcessingControl {
        BRIGHTNESS,
        CONTRAST,
        SATURATION,
        HUE,
        GAIN,
        GAMMA,
        SHARPNESS,
        WHITE_BALANCE_TEMPERATURE,
        WHITE_BALANCE_TEMPERATURE_AUTO,
        POWER_LINE_FREQUENCY
    }

    public interface FrameListener {
        void onError();

        void onFrame(Frame frame) throws LibraryException;
    }

    /**
     * One captured frame; buffer holds its bytes.
     */
    public static final class Frame {
        public NativeBuffer buffer;
        long timestamp;

        /**
         * Copies only the first size bytes, so the array behind buffer may be longer than the
         * frame, as it is for a JPEG read into an array of the stream frame's length.
         */
        public byte[] getData() {
            return buffer == null ? new byte[0] : java.util.Arrays.copyOf(buffer.buffer.array(), buffer.size);
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Which of a control's values getControl returns. set reads MINIMUM and MAXIMUM from the
     * camera on every call rather than using the cached ranges.
     */
    private static final int CURRENT = 0;
    private static final int MINIMUM = 1;
    private static final int MAXIMUM = 2;
    private static final int DEFAULT = 3;

    public final VideoStream videoStream;
    private final UsbDevice device;

    /**
     * Control ranges as the last update*Range call read them.
     */
    private long brightnessMin;
    private long brightnessMax;
    private long sharpnessMin;
    private long sharpnessMax;
    private long exposureTimeMin;
    private long exposureTimeMax;
    private long whiteBalanceTemperatureMin;
    private long whiteBalanceTemperatureMax;
    private long whiteBalanceTemperatureDefault;

    /**
     * Construction fails with NOT_SUPPORTED if the camera lacks brightness, sharpness, exposure
     * time or white-balance temperature, and with STREAM_ERROR if any of these reads fails.
     */
    UvcDevice(UsbDevice device, VideoStream videoStream) throws LibraryException {
        this.device = device;
        this.videoStream = videoStream;
        // Turned on before any capture starts; adapter copies each stream frame's timestamp into
        // the library Frame.
        videoStream.timestamps = true;
        updateBrightnessRange();
        updateSharpnessRange();
        updateExposureTimeRange();
        // White balance has no update method, so these three values stay as read here.
        whiteBalanceTemperatureMin = request(ProcessingControl.WHITE_BALANCE_TEMPERATURE, MINIMUM);
        whiteBalanceTemperatureMax = request(ProcessingControl.WHITE_BALANCE_TEMPERATURE, MAXIMUM);
        whiteBalanceTemperatureDefault = request(ProcessingControl.WHITE_BALANCE_TEMPERATURE, DEFAULT);
    }

    public boolean isStreaming() {
        return videoStream.running;
    }

    /**
     * Streams width x height MJPEG frames, decoded to RGB565 pixels so that a recorder can take
     * them. The listener gets outputWidth x outputHeight frames: the pixels when raw, else each
     * frame as the camera sent it, a JPEG image.
     */
    public void startCapture(int width, int height, int frameInterval, int outputWidth, int outputHeight, boolean raw,
                             FrameListener listener) throws LibraryException {
        try {
            // The listener is wrapped by adapter, which hands it the raw pixels or a JPEG copy of
            // each frame. A stream failure comes back as a LibraryException carrying its code.
            videoStream.start(format(width, height), outputWidth, outputHeight, true, adapter(listener, raw));
        } catch (UsbRecordException e) {
            throw new LibraryException(e);
        }
    }

    /**
     * Readies a single frame for VideoStream#startStillCapture to hand to the listener.
     */
    public void prepareStillCapture(int width, int height, int outputWidth, int outputHeight, boolean raw,
                                    FrameListener listener) throws LibraryException {
        // Each call replaces the previous snapshot frame and listener; nothing is handed on until
        // the stream's startStillCapture runs.
        videoStream.snapshotFrame = videoStream.new Frame(true, format(width, height));
        videoStream.snapshotListener = adapter(listener, raw);
    }

    public void stopCapture() {
        videoStream.stop();
    }

    /**
     * Called by UsbController.close, which drops the session afterwards.
     */
    void close() {
        device.closeVideoStream(videoStream);
    }

    /**
     * The byte counts assume two bytes per pixel: for 640 x 480 they come to 1280 per row and
     * 614400 per frame.
     */
    private static VideoStream.StreamFormat format(int width, int height) {
        return new VideoStream.StreamFormat(VideoStream.CompressionFormat.MJPEG, VideoStream.PixelFormat.UNKNOWN,
                width, height, width * 2, (short) 0, width * height * 2, width * height * 2);
    }

    private VideoStream.FrameListener adapter(FrameListener listener, boolean raw) {
        return new VideoStream.FrameListener() {
            @Override
            public void onFrame(VideoStream.Frame frame) throws UsbRecordException {
                Frame uvcFrame = new Frame();
                if (raw) {
                    // The stream frame's array is wrapped without a copy, and the frame's length
                    // becomes the size.
                    uvcFrame.buffer = new NativeBuffer(frame.data, frame.length);
                } else {
                    // The JPEG goes into an array as long as the stream frame's;
                    // readCompressedFrame's return value becomes the byte count.
                    byte[] jpeg = new byte[frame.data.length];
                    uvcFrame.buffer = new NativeBuffer(jpeg, device.readCompressedFrame(videoStream, jpeg));
                }
                uvcFrame.timestamp = frame.timestamp;
                try {
                    listener.onFrame(uvcFrame);
                } catch (LibraryException e) {
                    // Rewrapped because VideoStream's listener may only throw UsbRecordException;
                    // the message and the cause travel with it.
                    throw new UsbRecordException(e.getMessage(), e);
                }
            }

            @Override
            public void onError(Throwable t) {
                // The throwable is dropped, so the library listener only learns that an error
                // happened.
                listener.onError();
            }
        };
    }

    public long getBrightness() throws UvcException {
        return request(ProcessingControl.BRIGHTNESS, CURRENT);
    }

    /**
     * Like every setter here, this reads the range from the camera first. A value outside it
     * throws OUT_OF_RANGE and nothing is sent.
     */
    public void setBrightness(long value) throws UvcException {
        set(ProcessingControl.BRIGHTNESS, value);
    }

    public long getSharpness() throws UvcException {
        return request(ProcessingControl.SHARPNESS, CURRENT);
    }

    public void setSharpness(long value) throws UvcException {
        set(ProcessingControl.SHARPNESS, value);
    }

    public long getExposureTime() throws UvcException {
        return request(CameraControl.EXPOSURE_TIME_ABSOLUTE, CURRENT);
    }

    public void setExposureTime(long value) throws UvcException {
        set(CameraControl.EXPOSURE_TIME_ABSOLUTE, value);
    }

    public long getAutoExposureMode() throws UvcException {
        return request(CameraControl.AUTO_EXPOSURE_MODE, CURRENT);
    }

    public void setAutoExposureMode(long value) throws UvcException {
        set(CameraControl.AUTO_EXPOSURE_MODE, value);
    }

    public long getWhiteBalanceTemperature() throws UvcException {
        return request(ProcessingControl.WHITE_BALANCE_TEMPERATURE, CURRENT);
    }

    public void setWhiteBalanceTemperature(long value) throws UvcException {
        set(ProcessingControl.WHITE_BALANCE_TEMPERATURE, value);
    }

    public long getWhiteBalanceAuto() throws UvcException {
        return request(ProcessingControl.WHITE_BALANCE_TEMPERATURE_AUTO, CURRENT);
    }

    public void setWhiteBalanceAuto(long value) throws UvcException {
        set(ProcessingControl.WHITE_BALANCE_TEMPERATURE_AUTO, value);
    }

    public long getPowerLineFrequency() throws UvcException {
        return request(ProcessingControl.POWER_LINE_FREQUENCY, CURRENT);
    }

    public void setPowerLineFrequency(long value) throws UvcException {
        set(ProcessingControl.POWER_LINE_FREQUENCY, value);
    }

    /**
     * Each update reads both bounds from the camera. If the second read fails, the new minimum is
     * kept alongside the old maximum.
     */
    public void updateBrightnessRange() throws UvcException {
        brightnessMin = request(ProcessingControl.BRIGHTNESS, MINIMUM);
        brightnessMax = request(ProcessingControl.BRIGHTNESS, MAXIMUM);
    }

    public void updateSharpnessRange() throws UvcException {
        sharpnessMin = request(ProcessingControl.SHARPNESS, MINIMUM);
        sharpnessMax = request(ProcessingControl.SHARPNESS, MAXIMUM);
    }

    public void updateExposureTimeRange() throws UvcException {
        exposureTimeMin = request(CameraControl.EXPOSURE_TIME_ABSOLUTE, MINIMUM);
        exposureTimeMax = request(CameraControl.EXPOSURE_TIME_ABSOLUTE, MAXIMUM);
    }

    /**
     * These getters return the cached values and do not ask the camera.
     */
    public long getBrightnessMin() {
        return brightnessMin;
    }

    public long getBrightnessMax() {
        return brightnessMax;
    }

    public long getSharpnessMin() {
        return sharpnessMin;
    }

    public long getSharpnessMax() {
        return sharpnessMax;
    }

    public long getExposureTimeMin() {
        return exposureTimeMin;
    }

    public long getExposureTimeMax() {
        return exposureTimeMax;
    }

    public long getWhiteBalanceTemperatureMin() {
        return whiteBalanceTemperatureMin;
    }

    public long getWhiteBalanceTemperatureMax() {
        return whiteBalanceTemperatureMax;
    }

    public long getWhiteBalanceTemperatureDefault() {
        return whiteBalanceTemperatureDefault;
    }

    public long getControl(ProcessingControl control) throws UvcException {
        return request(control, CURRENT);
    }

    public void setControl(ProcessingControl control, long value) throws UvcException {
        set(control, value);
    }

    public long getDefaultValue(ProcessingControl control) throws UvcException {
        return request(control, DEFAULT);
    }

    public long getDefaultCameraValue(CameraControl control) throws UvcException {
        return request(control, DEFAULT);
    }

    /**
     * Reads the control again from the camera; refused when the camera lacks it.
     */
    public void queryControl(ProcessingControl control) throws UvcException {
        request(control, CURRENT);
    }

    /**
     * Checks that the camera's input terminal carries the control about to be set.
     */
    public void selectCameraControl(UvcControls.CameraTerminalControl control) throws UvcException {
        // The conversion relies on CameraTerminalControl's names also existing in CameraControl; a
        // name found only there would make valueOf throw IllegalArgumentException.
        find(CameraControl.valueOf(control.name()));
    }

    /**
     * Checks that the camera's processing unit carries the control about to be set.
     */
    public void selectProcessingControl(UvcControls.ProcessingUnitControl control) throws UvcException {
        find(ProcessingControl.valueOf(control.name()));
    }

    /**
     * The descriptor of the control, found by name among the stream's units.
     */
    private VideoStream.ControlDescriptor find(Enum<?> control) throws UvcException {
        // Null units mean that no control is supported. The first matching descriptor in unit
        // order wins, and a descriptor whose control is not an enum never matches.
        if (videoStream.units != null) {
            for (VideoStream.UnitDescriptor unit : videoStream.units) {
                for (VideoStream.ControlDescriptor descriptor : unit.controls) {
                    if (descriptor.control instanceof Enum && ((Enum<?>) descriptor.control).name().equals(control.name())) {
                        return descriptor;
                    }
                }
            }
        }
        throw new UvcException(LibraryErrorCode.NOT_SUPPORTED);
    }

    /**
     * A missing control keeps its NOT_SUPPORTED code, since find's UvcException is not caught
     * here. Only a native failure becomes STREAM_ERROR, and its cause is lost.
     */
    private long request(Enum<?> control, int request) throws UvcException {
        try {
            return device.getControl(videoStream, find(control), request);
        } catch (UsbRecordException e) {
            throw new UvcException(LibraryErrorCode.STREAM_ERROR);
        }
    }

    /**
     * A value outside the control's range is refused.
     */
    private void set(Enum<?> control, long value) throws UvcException {
        VideoStream.ControlDescriptor descriptor = find(control);
        try {
            // The bounds are inclusive: with a camera range of -64 to 64, setBrightness(100) fails
            // here, while 64 is sent.
            if (value < device.getControl(videoStream, descriptor, MINIMUM) || value > device.getControl(videoStream, descriptor, MAXIMUM)) {
                throw new UvcException(LibraryErrorCode.OUT_OF_RANGE);
            }
            device.setControl(videoStream, descriptor, value);
        } catch (UsbRecordException e) {
            throw new UvcException(LibraryErrorCode.STREAM_ERROR);
        }
    }
}
