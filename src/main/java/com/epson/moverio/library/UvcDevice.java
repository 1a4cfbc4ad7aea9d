package com.epson.moverio.library;

import com.epson.moverio.library.usb.NativeBuffer;
import com.epson.moverio.library.usb.VideoStream;

/**
 * A UVC camera opened through a UvcSession: its video stream and its controls.
 */
public final class UvcDevice {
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

        public byte[] getData() {
            return buffer == null ? new byte[0] : buffer.buffer.array();
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public VideoStream videoStream;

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

    UvcDevice() {
    }

    public boolean isStreaming() {
        return videoStream != null && videoStream.running;
    }

    public void startCapture(int width, int height, int frameInterval, int outputWidth, int outputHeight, boolean raw,
                             FrameListener listener) throws LibraryException {
        throw notOpened();
    }

    public void prepareStillCapture(int width, int height, int outputWidth, int outputHeight, boolean raw,
                                    FrameListener listener) throws LibraryException {
        throw notOpened();
    }

    public void stopCapture() {
    }

    public long getBrightness() throws UvcException {
        throw notOpened();
    }

    public long getSharpness() throws UvcException {
        throw notOpened();
    }

    public long getExposureTime() throws UvcException {
        throw notOpened();
    }

    public long getAutoExposureMode() throws UvcException {
        throw notOpened();
    }

    public long getWhiteBalanceTemperature() throws UvcException {
        throw notOpened();
    }

    public long getWhiteBalanceAuto() throws UvcException {
        throw notOpened();
    }

    public long getPowerLineFrequency() throws UvcException {
        throw notOpened();
    }

    public void setBrightness(long value) throws UvcException {
        throw notOpened();
    }

    public void setSharpness(long value) throws UvcException {
        throw notOpened();
    }

    public void setExposureTime(long value) throws UvcException {
        throw notOpened();
    }

    public void setAutoExposureMode(long value) throws UvcException {
        throw notOpened();
    }

    public void setWhiteBalanceTemperature(long value) throws UvcException {
        throw notOpened();
    }

    public void setWhiteBalanceAuto(long value) throws UvcException {
        throw notOpened();
    }

    public void setPowerLineFrequency(long value) throws UvcException {
        throw notOpened();
    }

    public void updateBrightnessRange() throws UvcException {
        throw notOpened();
    }

    public void updateSharpnessRange() throws UvcException {
        throw notOpened();
    }

    public void updateExposureTimeRange() throws UvcException {
        throw notOpened();
    }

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
        throw notOpened();
    }

    public void setControl(ProcessingControl control, long value) throws UvcException {
        throw notOpened();
    }

    public long getDefaultValue(ProcessingControl control) throws UvcException {
        throw notOpened();
    }

    public long getDefaultCameraValue(CameraControl control) throws UvcException {
        throw notOpened();
    }

    public void queryControl(ProcessingControl control) throws UvcException {
        throw notOpened();
    }

    public void selectCameraControl(UvcControls.CameraTerminalControl control) throws UvcException {
        throw notOpened();
    }

    public void selectProcessingControl(UvcControls.ProcessingUnitControl control) throws UvcException {
        throw notOpened();
    }

    private static UvcException notOpened() {
        return new UvcException(LibraryErrorCode.NOT_OPENED);
    }
}
