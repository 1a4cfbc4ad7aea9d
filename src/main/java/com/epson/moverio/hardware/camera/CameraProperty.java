package com.epson.moverio.hardware.camera;

import android.util.Log;

import com.epson.moverio.hardware.usb.UvcCamera;
import com.epson.moverio.manager.MoverioManager;

import java.util.List;

/**
 * Provides functions to control camera properties.
 */
public class CameraProperty {

    // Settings.
    private final String logTag = getClass().getSimpleName();

    // Consts.
    /**
     * Mode string of manual for setExposureMode.
     */
    public final static String EXPOSURE_MODE_MANUAL = "manual";
    /**
     * Mode string of auto for setExposureMode.
     */
    public final static String EXPOSURE_MODE_AUTO = "auto";
    /**
     * The initial value returned when failing to get
     */
    public final static String EXPOSURE_MODE_UNKNOWN = "Unknown";
    /**
     * Mode string of manual for setWhiteBalanceMode.
     */
    public final static String WHITE_BALANCE_MODE_MANUAL = "manual";
    /**
     * Mode string of auto for setWhiteBalanceMode.
     */
    public final static String WHITE_BALANCE_MODE_AUTO = "auto";
    /**
     * Mode string of new setting value for setWhiteBalanceMode.
     */
    public final static String WHITE_BALANCE_MODE_CLOUDY_DAYLIGHT = "cloudy-daylight";
    /**
     * Mode string of new setting value for setWhiteBalanceMode.
     */
    public final static String WHITE_BALANCE_MODE_DAYLIGHT = "daylight";
    /**
     * Mode string of new setting value for setWhiteBalanceMode.
     */
    public final static String WHITE_BALANCE_MODE_FLUORESCENT = "fluorescent";
    /**
     * Mode string of new setting value for setWhiteBalanceMode.
     */
    public final static String WHITE_BALANCE_MODE_TWILIGHT = "twilight";
    /**
     * Mode string of new setting value for setWhiteBalanceMode.
     */
    public final static String WHITE_BALANCE_MODE_INCANDESCENT = "incandescent";
    /**
     * The initial value returned when failing
     */
    public final static String WHITE_BALANCE_MODE_UNKNOWN = "Unknown";
    /**
     * Mode string of 60Hz for setPowerLineFrequencyControlMode.
     */
    public final static String POWER_LINE_FREQUENCY_CONTROL_MODE_60HZ = "60Hz";
    /**
     * Mode string of 50Hz for setPowerLineFrequencyControlMode.
     */
    public final static String POWER_LINE_FREQUENCY_CONTROL_MODE_50HZ = "50Hz";
    /**
     * Mode string of powerline off for setPowerLineFrequencyControlMode.
     */
    public final static String POWER_LINE_FREQUENCY_CONTROL_MODE_DISABLE = "disable";
    /**
     * The initial value returned when failing
     */
    public final static String POWER_LINE_FREQUENCY_CONTROL_MODE_UNKNOWN = "Unknown";
    /**
     * Capture Data Format.
     */
    public final static String CAPTURE_DATA_FORMAT_RGB_565 = "rgb565";
    /**
     * Capture Data Format.
     */
    public final static String CAPTURE_DATA_FORMAT_RAW_10 = "raw10";
    /**
     * Capture Data Format.
     */
    public final static String CAPTURE_DATA_FORMAT_YUV_420 = "yuv420";
    /**
     * Capture Data Format.
     */
    public final static String CAPTURE_DATA_FORMAT_ARGB_8888 = "argb888";
    /**
     * The initial value returned when failing
     */
    public final static String CAPTURE_DATA_FORMAT_UNKNOWN = "Unknown";

    // Vars.
    private CameraController backend = null;
    /**
     * Plain value holder: the setters only store into this object. Nothing reaches the camera
     * until it is passed to CameraDevice.setProperty. Several mode constants share the same text,
     * so a mode string alone does not say which property it belongs to. Examples are "manual",
     * "auto" and "Unknown".
     */
    private int exposureStep = 0;
    /**
     * The Min and Max fields have no public setters, so only code in this package can fill them.
     * Until then they stay at zero, giving a range of 0 to 0.
     */
    int exposureStepMin = 0;
    int exposureStepMax = 0;
    private int brightness = 0;
    int brightnessMin = 0;
    int brightnessMax = 0;
    private int sharpness = 0;
    int sharpnessMin = 0;
    int sharpnessMax = 0;
    private int whiteBalanceTemperature = 0;
    int whiteBalanceTemperatureMin = 0;
    int whiteBalanceTemperatureMax = 0;
    /**
     * The mode fields keep "Unknown" until something sets them.
     */
    private String exposureMode = EXPOSURE_MODE_UNKNOWN;
    private String whiteBalanceMode = WHITE_BALANCE_MODE_UNKNOWN;
    private String powerLineFrequencyControlMode = POWER_LINE_FREQUENCY_CONTROL_MODE_UNKNOWN;
    /**
     * Capture size and fps stay at zero until they are set.
     */
    private int captureWidth = 0;
    private int captureHeight = 0;
    private int captureFps = 0;
    private String captureDataFormat = CAPTURE_DATA_FORMAT_UNKNOWN;

    /**
     * The only constructor.
     *
     * @param cont For internal use.
     */
    CameraProperty(CameraController cont) {
        this.backend = cont;
    }

    /**
     * Get the value of brightness.
     *
     * @return The value of brightness.
     */
    public int getBrightness() {
        return brightness;
    }

    /**
     * Get the maximum value of brightness.
     *
     * @return The maximum value of brightness.
     */
    public int getBrightnessMax() {
        return brightnessMax;
    }

    /**
     * Get the minimum value of brightness.
     *
     * @return The minimum value of brightness.
     */
    public int getBrightnessMin() {
        return brightnessMin;
    }

    /**
     * Gets the captured data format.
     *
     * @return Captured data format.
     */
    public String getCaptureDataFormat() {
        return captureDataFormat;
    }

    /**
     * Gets the frame rate of the capture.
     *
     * @return The frame rate of the capture.
     */
    public int getCaptureFps() {
        return captureFps;
    }

    /**
     * Gets the captured image size.
     *
     * @return Captured image size.
     */
    public int[] getCaptureSize() {
        // Built fresh on each call. After setCaptureSize(640, 480) this returns {640, 480}, and
        // writing into that array leaves the stored size unchanged.
        int[] res;
        res = new int[]{captureWidth, captureHeight};
        return res;
    }

    /**
     * Get the current setting mode of exposure.
     *
     * @return The current setting mode of exposure.
     */
    public String getExposureMode() {
        return exposureMode;
    }

    /**
     * Get the value of the exposure steps.
     *
     * @return The value of the exposure steps.
     */
    public int getExposureStep() {
        return exposureStep;
    }

    /**
     * Get the maximum value of exposure steps.
     *
     * @return The maximum value of exposure step.
     */
    public int getExposureStepMax() {
        return exposureStepMax;
    }

    /**
     * Get the minimum value of exposure steps.
     *
     * @return The minimum value of the exposure steps.
     */
    public int getExposureStepMin() {
        return exposureStepMin;
    }

    /**
     * Get the current setting mode of flicker prevention.
     *
     * @return The current setting mode of flicker prevention.
     */
    public String getPowerLineFrequencyControlMode() {
        return powerLineFrequencyControlMode;
    }

    /**
     * Get the value of sharpness.
     *
     * @return The value of sharpness.
     */
    public int getSharpness() {
        return sharpness;
    }

    /**
     * Get the maximum value of sharpness.
     *
     * @return The maximum value of sharpness.
     */
    public int getSharpnessMax() {
        return sharpnessMax;
    }

    /**
     * Get the minimum value of sharpness.
     *
     * @return The minimum value of sharpness.
     */
    public int getSharpnessMin() {
        return sharpnessMin;
    }

    /**
     * Gets the set of captured data format.
     *
     * @return The set of captured data format.
     */
    public List<String> getSupportedCaptureDataFormat() {
        // Check the controller.
        if (backend == null) {
            // Null also comes back for Standalone, for unrecognised models and when no model ids
            // match, so null does not mean "no controller" alone.
            return null;
        }

        // Switches depending on the model of apparatus.
        CameraController cont = backend;
        String model = MoverioManager.getDeviceType();
        List<String> res = null;

        switch (model) {
            case "Standalone":
                break;
            case "Interface":
                // Look up the formats of the connected camera model.
                UvcCamera uvcCamera = backend.uvcControl;
                // Linear search by vendor and product id; the first matching model wins. This
                // reads usbDevice directly, so it expects open to have found the device.
                UvcCamera.UvcModel[] uvcModels = UvcCamera.UvcModel.values();
                int i;
                for (i = 0; i < uvcModels.length; i++) {
                    if (uvcModels[i].vendorId == uvcCamera.usbDevice.getVendorId() && uvcModels[i].productId == uvcCamera.usbDevice.getProductId()) {
                        // The model's own list is returned, not a copy.
                        res = uvcModels[i].formats;
                        break;
                    }
                }
                break;
            default:
                Log.w(cont.tag, "Unknown model.");
                break;
        }

        return res;
    }

    /**
     * Get the set of capture information.
     *
     * @return The set of capture information.
     */
    public List<int[]> getSupportedCaptureInfo() {

        List<int[]> res;
        CameraController cont = backend;

        if (cont != null) {
            // No model check here, unlike getSupportedCaptureDataFormat; the controller decides
            // the result.
            res = cont.getSupportedCaptureSizes();
        } else {
            res = null;
        }

        return res;
    }

    /**
     * Get the current setting mode of automatic white balance.
     *
     * @return The current setting mode of automatic white balance.
     */
    public String getWhiteBalanceMode() {
        return whiteBalanceMode;
    }

    /**
     * Get the value of the automatic white balance.
     *
     * @return The value of the automatic white balance.
     */
    public int getWhiteBalanceTemperature() {
        return whiteBalanceTemperature;
    }

    /**
     * Get the maximum value of the automatic white balance.
     *
     * @return The maximum value of the automatic white balance.
     */
    public int getWhiteBalanceTemperatureMax() {
        return whiteBalanceTemperatureMax;
    }

    /**
     * Get the minimum value of the automatic white balance.
     *
     * @return The minimum value of the automatic white balance.
     */
    public int getWhiteBalanceTemperatureMin() {
        return whiteBalanceTemperatureMin;
    }

    /**
     * Set the value of brightness.
     *
     * @param value The value of brightness.
     */
    public void setBrightness(int value) {
        // Stored as given, with no clamp to brightnessMin or brightnessMax. setBrightness(500)
        // keeps 500 even if the max is 255.
        brightness = value;
    }

    /**
     * Set the captured data format.
     *
     * @param format The captured data format.
     */
    public void setCaptureDataFormat(String format) {
        // Stored without checking it against getSupportedCaptureDataFormat.
        captureDataFormat = format;
    }

    /**
     * Sets the frame rate of the capture.
     *
     * @param fps The frame rate of the capture.
     */
    public void setCaptureFps(int fps) {
        captureFps = fps;
    }

    /**
     * Sets the captured image size.
     *
     * @param w Horizontal Capture Size.
     * @param h Vertical capture size.
     */
    public void setCaptureSize(int w, int h) {
        // Width and height are stored as given, including zero or negative values.
        captureWidth = w;
        captureHeight = h;
    }

    /**
     * Set the setting mode of exposure.
     *
     * @param mode The mode of exposure.
     */
    public void setExposureMode(String mode) {
        // Any string is accepted, not only the EXPOSURE_MODE constants.
        exposureMode = mode;
    }

    /**
     * Set the value of the exposure steps.
     *
     * @param value The value of the exposure steps.
     */
    public void setExposureStep(int value) {
        // Not clamped to exposureStepMin or exposureStepMax.
        exposureStep = value;
    }

    /**
     * Set flicker prevention.
     *
     * @param mode The mode of flicker prevention.
     */
    public void setPowerLineFrequencyControlMode(String mode) {
        // Any string is accepted, not only the POWER_LINE_FREQUENCY_CONTROL_MODE constants.
        powerLineFrequencyControlMode = mode;
    }

    /**
     * Set the value of sharpness.
     *
     * @param value The value of sharpness.
     */
    public void setSharpness(int value) {
        // Not clamped to sharpnessMin or sharpnessMax.
        sharpness = value;
    }

    /**
     * Set the setting mode of automatic white balance.
     *
     * @param mode The mode of automatic white balance.
     */
    public void setWhiteBalanceMode(String mode) {
        // Any string is accepted, not only the WHITE_BALANCE_MODE constants.
        whiteBalanceMode = mode;
    }

    /**
     * Set the value of automatic white balance.
     *
     * @param value The value of automatic white balance.
     */
    public void setWhiteBalanceTemperature(int value) {
        // Not clamped to whiteBalanceTemperatureMin or whiteBalanceTemperatureMax.
        whiteBalanceTemperature = value;
    }
}
