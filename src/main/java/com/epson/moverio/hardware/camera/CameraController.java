/*
 * Validates, applies and reads back the settings of a UVC camera reached through the UvcCamera
 * helper that MoverioManager hands out, which the methods share through the uvcControl field.
 * applyProperty first runs isPropertyValid, which itself calls getSupportedCaptureSizes. Only for
 * the "Interface" device type does it then write resolution, frame rate, exposure, brightness,
 * sharpness, white balance, power line frequency and pixel format, in that order. getProperty goes
 * the other way, building a fresh CameraProperty from the device's current values and ranges, and
 * turns exposure times into steps -5..5 through the same eleven-entry table that applyProperty
 * indexes. releaseDevice closes the helper, and StopConnectionTask stops recording, preview and
 * capture on a handler's thread.
 */
package com.epson.moverio.hardware.camera;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.epson.moverio.hardware.usb.CaptureCallback;
import com.epson.moverio.hardware.usb.UvcCamera;
import com.epson.moverio.library.UvcControls;
import com.epson.moverio.library.UvcException;
import com.epson.moverio.manager.MoverioManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * {@link CameraController}
 * Controls Epson Moverio camera device.<br>
 * This class is for internal use.
 */
final class CameraController {
    /**
     * Log tag taken from the runtime class name; uvcControl.logTag is used instead for messages about
     * device-side limits.
     */
    final String tag = getClass().getSimpleName();

    /** none value */
    private final int noneValue = 0;
    /** error value */
    private final int errorValue = -1;

    /** min value limit index of exposure step */
    private final int minExposureStep = -5;
    /** max value limit index of exposure step */
    private final int maxExposureStep = 5;
    /** value limit of exposure step */
    private final int[] exposureSteps = new int[] { 11, 22, 33, 44, 110, 166, 221, 332, 442, 995, 1991 };

    /**
     * Context given to the constructor and passed on to MoverioManager.
     */
    Context context = null;
    MoverioManager deviceManager = null;
    /**
     * Camera helper shared by most methods here; its usbController, usbDevice, uvcDevice,
     * captureSettings and pixelFormat fields are read and written directly rather than through
     * methods.
     */
    UvcCamera uvcControl = null;

    /**
     * Initialize controller.
     * @param context target device environment. {@link Context}
     */
    CameraController(Context context) {
        this.context = context;

        deviceManager = new MoverioManager(this.context);
        // The helper comes from a static MoverioManager call, so every controller built this way
        // works on whatever helper that call returns.
        uvcControl = MoverioManager.getDeviceHelper();
        // Assigning the field replaces any state callback already set on the helper with one that
        // does nothing.
        uvcControl.stateHelper = new CaptureCallback() {
            @Override
            public final void onStateChanged() {
                // no action
            }
        };
    }

    /**
     * Get index of exposure step.
     * @param exposure exposure step value.
     * @return index of exposure step.
     */
    private int indexOfExposureStep(int exposure) {
        // Maps an exposure time to the lowest step whose table value is at least that time, trying
        // steps -5 through 5 in order; step i reads exposureSteps[i + 5]. For example 100 fails
        // 11, 22, 33 and 44 and first fits 110, so the result is -1; 44 gives exactly -2; zero or
        // a negative time gives -5.
        int i = minExposureStep;
        for (; minExposureStep <= i && i <= maxExposureStep; i++) {
            if (exposure <= exposureSteps[i - minExposureStep])
                return i;
        }

        // A time above the last entry, 1991, lets the loop run out with i at 6, which is clamped
        // back to the top step 5; so 5000 also maps to 5.
        if (i < minExposureStep) {
            i = minExposureStep;
        }
        else if (maxExposureStep < i) {
            i = maxExposureStep;
        }
        return i;
    }

    /**
     * Check CameraProperty is valid.
     * @param property CameraProperty. {@link CameraProperty}
     * @return true if CameraProperty is valid.
     */
    private boolean isPropertyValid(CameraProperty property) {
        // Because && binds tighter than ||, the test reads: not capturing, or both size and frame
        // rate equal the current ones, with captureSettings[2] holding the current frame rate as
        // getProperty also reads it. So during capture only settings other than size and frame
        // rate may differ.
        if(!uvcControl.isCapturing() || Arrays.equals(uvcControl.getCaptureSize(), property.getCaptureSize())
                && (uvcControl.captureSettings[2] == property.getCaptureFps())){
            int[] captureSize = property.getCaptureSize();
            int captureFps = property.getCaptureFps();

            boolean supportedInfo = false;
            // A null list, which getSupportedCaptureSizes returns for "Standalone", an unknown
            // type or an unmatched model, leaves supportedInfo false, so the property is rejected.
            List<int[]> camSizes = getSupportedCaptureSizes();

            for (int i = 0; camSizes != null && i < camSizes.size(); ++i) {
                // Each entry is read as width, height and frame rate, and only an exact match of
                // all three passes; 1280x720 at 30 fps fails if only 1280x720 at 60 fps is listed.
                if ((camSizes.get(i)[0] == captureSize[0]) && (camSizes.get(i)[1] == captureSize[1]) && (camSizes.get(i)[2] == captureFps)) {
                    supportedInfo = true;
                    break;
                }
            }

            // The checks below run in a fixed order and stop at the first failure, so one reason
            // is logged even when several fields are wrong; true is returned only when all of them
            // pass. A null mode string throws NullPointerException from these equals calls instead
            // of returning false.
            if(supportedInfo){
                // Exposure Mode
                if(!(property.getExposureMode().equals("auto") || property.getExposureMode().equals("manual"))){
                    Log.e(tag, "CameraProperty is bad! (Exposure mode:" + property.getExposureMode() + ")");
                }
                // Manual Exposure Step
                else if(property.getExposureMode().equals("manual")
                        && (property.getExposureStep() < minExposureStep || maxExposureStep < property.getExposureStep())){
                    // Steps are checked against the fixed -5..5 limits, not the exposureStepMin
                    // and exposureStepMax that getProperty reads from the device, and only in
                    // manual mode; in auto mode any step passes.
                    Log.e(tag, "CameraProperty is bad! (Exposure step:" + property.getExposureStep() + ")");
                }
                // Brightness
                else if(property.getBrightness() < property.getBrightnessMin() || property.getBrightnessMax() < property.getBrightness()){
                    // Brightness, sharpness and manual temperature are checked against the min and
                    // max carried in the property itself, which getProperty fills from the
                    // device's reported ranges.
                    Log.e(tag, "CameraProperty is bad! (Brightness:" + property.getBrightness() + ")");
                }
                // Sharpness
                else if(property.getSharpness() < property.getSharpnessMin() || property.getSharpnessMax() < property.getSharpness()){
                    Log.e(tag, "CameraProperty is bad! (Sharpness:" + property.getSharpness() + ")");
                }
                // White Balance Mode
                else if(!(property.getWhiteBalanceMode().equals("auto")
                        || property.getWhiteBalanceMode().equals("cloudy-daylight")
                        || property.getWhiteBalanceMode().equals("daylight")
                        || property.getWhiteBalanceMode().equals("fluorescent")
                        || property.getWhiteBalanceMode().equals("incandescent")
                        || property.getWhiteBalanceMode().equals("twilight")
                        || property.getWhiteBalanceMode().equals("manual"))){
                    Log.e(tag, "CameraProperty is bad! (White balance mode:" + property.getWhiteBalanceMode() + ")");
                }
                // Manual White Balance Temperature
                else if(property.getWhiteBalanceMode().equals("manual")
                        && (property.getWhiteBalanceTemperature() < property.getWhiteBalanceTemperatureMin()
                        || property.getWhiteBalanceTemperatureMax() < property.getWhiteBalanceTemperature())){
                    Log.e(tag, "CameraProperty is bad! (White balance temperature:" + property.getWhiteBalanceTemperature() + ")");
                }
                // Power Line Frequency Control Mode
                else if(!(property.getPowerLineFrequencyControlMode().equals("50Hz")
                        || property.getPowerLineFrequencyControlMode().equals("60Hz"))) {
                    // Strings are compared with equals, so case must match exactly: "50hz" is
                    // rejected.
                    Log.e(tag, "CameraProperty is bad! (Power line frequency mode:" + property.getPowerLineFrequencyControlMode() + ")");
                }
                else {
                    return true;
                }
            } else {
                Log.e(tag, "Not supported capture info.");
            }
        } else {
            // Reached when capture is running and the requested size or frame rate differs from
            // the current one.
            Log.e(tag, "Not be changed capture size or frame rate. Because while capturing.");
        }

        return false;
    }

    /**
     * Apply new CameraProperty to device.
     * @param property CameraProperty. {@link CameraProperty}
     * @return Success(0), Fail(-1)
     */
    final int applyProperty(CameraProperty property) {
        // Returns -1 for a null property, a closed controller, an invalid property, a device
        // error, the "Standalone" type or an unknown type; 0 only after the "Interface" branch
        // finishes its writes.
        String deviceType = MoverioManager.getDeviceType();

        if (property == null) {
            Log.e(tag, "Argument error.(" + property + ")");
            return errorValue;
        }
        else if (uvcControl.usbController == null) {
            // A null usbController on the helper is treated as a closed camera, and nothing is
            // validated or written.
            Log.e(tag, "Already camera control is closed.");
            return errorValue;
        }
        else {
            // Validation runs before any write, so a rejected property leaves every device setting
            // as it was.
            if(isPropertyValid(property)) {
                int result = errorValue;
                switch (deviceType) {
                    case "Standalone":
                    {
                        break;
                    }
                    case "Interface":
                    {
                        if (property == null) {
                            Log.e(tag, "Argument error.(" + property + ")");
                        } else if (uvcControl == null) {
                            Log.w(tag, "Can not use uvc control.");
                        } else {
                            // Any device failure below is raised as IOException and caught at the
                            // end of this block, so settings written before the failure stay
                            // applied while the method returns -1.
                            try {
                                // capture size and frame rate.
                                uvcControl.setResolution(property.getCaptureSize()[0], property.getCaptureSize()[1]);
                                // Resolution and frame rate are written even while capturing;
                                // isPropertyValid has already required them to equal the current
                                // values in that case.
                                uvcControl.setFrameRate(property.getCaptureFps());

                                // exposure
                                uvcControl.setExposureMode(property.getExposureMode());
                                // Only "manual" writes an exposure time; "auto" needs nothing
                                // beyond the mode set just above.
                                switch (property.getExposureMode()) {
                                    case "auto":
                                        break;
                                    case "manual":
                                        // The index is the step offset from the table's minimum
                                        // step, as in indexOfExposureStep. For example, step 0
                                        // reads index 5, giving 166.
                                        if ((property.getExposureStep() - minExposureStep) < exposureSteps.length) {
                                            int exposureTime = exposureSteps[property.getExposureStep()
                                                    - minExposureStep];
                                            if (uvcControl.uvcDevice == null) {
                                                throw new IOException();
                                            }
                                            try {
                                                // The device range is refreshed before it is read,
                                                // and the time is written only if it lies within it;
                                                // a table value outside the range, such as 1991 on a
                                                // device whose maximum is lower, is logged and
                                                // skipped while the method still returns 0.
                                                uvcControl.uvcDevice.updateExposureTimeRange();
                                                int minTime = (int) uvcControl.uvcDevice.getExposureTimeMin();
                                                int maxTime = (int) uvcControl.uvcDevice.getExposureTimeMax();
                                                // The exposure-time control is selected before the
                                                // auto-mode check and the write.
                                                uvcControl.uvcDevice.selectCameraControl(UvcControls.CameraTerminalControl.EXPOSURE_TIME_ABSOLUTE);
                                                // 8: auto exposure mode
                                                if (8 == (int) uvcControl.uvcDevice.getAutoExposureMode()) {
                                                    Log.e(uvcControl.logTag, "Can not set exposure. Because exposure mode is auto.");
                                                } else if (minTime <= exposureTime && exposureTime <= maxTime) {
                                                    uvcControl.uvcDevice.setExposureTime(exposureTime);
                                                } else {
                                                    Log.e(uvcControl.logTag, "Argument error.(" + exposureTime + ")");
                                                }
                                            } catch (UvcException ex) {
                                                ex.printStackTrace();
                                                throw new IOException();
                                            }
                                        } else {
                                            Log.e(tag, "setExposureStep error.");
                                        }
                                        break;
                                }

                                // brightness
                                int brightness = property.getBrightness();
                                if (uvcControl.uvcDevice == null) {
                                    throw new IOException();
                                }
                                try {
                                    // Same order as exposure: refresh the range, read its bounds,
                                    // select the control, then write only an in-range value and
                                    // log otherwise; sharpness below follows it too.
                                    uvcControl.uvcDevice.updateBrightnessRange();
                                    int minBrightness = (int) uvcControl.uvcDevice.getBrightnessMin();
                                    int maxBrightness = (int) uvcControl.uvcDevice.getBrightnessMax();
                                    uvcControl.uvcDevice.selectProcessingControl(UvcControls.ProcessingUnitControl.BRIGHTNESS);
                                    if (minBrightness <= brightness && brightness <= maxBrightness) {
                                        uvcControl.uvcDevice.setBrightness(brightness);
                                    } else {
                                        Log.e(uvcControl.logTag, "Argument error.(" + brightness + ")");
                                    }
                                } catch (UvcException ex) {
                                    ex.printStackTrace();
                                    throw new IOException();
                                }

                                // sharpness
                                int sharpness = property.getSharpness();
                                // uvcDevice is checked again before each group, and a null device
                                // ends the method with -1 at that point, after earlier groups were
                                // already written.
                                if (uvcControl.uvcDevice == null) {
                                    throw new IOException();
                                }
                                try {
                                    uvcControl.uvcDevice.updateSharpnessRange();
                                    int minSharpness = (int) uvcControl.uvcDevice.getSharpnessMin();
                                    int maxSharpness = (int) uvcControl.uvcDevice.getSharpnessMax();
                                    uvcControl.uvcDevice.selectProcessingControl(UvcControls.ProcessingUnitControl.SHARPNESS);
                                    if (minSharpness <= sharpness && sharpness <= maxSharpness) {
                                        uvcControl.uvcDevice.setSharpness(sharpness);
                                    } else {
                                        Log.e(uvcControl.logTag, "Argument error.(" + sharpness + ")");
                                    }
                                } catch (UvcException ex) {
                                    ex.printStackTrace();
                                    throw new IOException();
                                }

                                // white balance
                                uvcControl.setWhiteBalanceMode(property.getWhiteBalanceMode());
                                // The mode is set first; each preset mode then writes its fixed
                                // temperature value, for example "daylight" writes 5500, "manual"
                                // writes the property's own temperature and "auto" writes none.
                                switch (property.getWhiteBalanceMode()) {
                                    case "auto":
                                        break;
                                    case "cloudy-daylight":
                                    case "daylight":
                                    case "fluorescent":
                                    case "incandescent":
                                    case "twilight":
                                    case "manual":
                                        // white balance setting
                                        switch (property.getWhiteBalanceMode()) {
                                            case "auto":
                                                break;
                                            case "fluorescent":
                                                uvcControl.setWhiteBalanceTemperature(4200);
                                                break;
                                            case "daylight":
                                                uvcControl.setWhiteBalanceTemperature(5500);
                                                break;
                                            case "incandescent":
                                                uvcControl.setWhiteBalanceTemperature(3200);
                                                break;
                                            case "twilight":
                                                uvcControl.setWhiteBalanceTemperature(3500);
                                                break;
                                            case "cloudy-daylight":
                                                uvcControl.setWhiteBalanceTemperature(6000);
                                                break;
                                            case "manual":
                                                uvcControl.setWhiteBalanceTemperature(property.getWhiteBalanceTemperature());
                                                break;
                                        }
                                        break;
                                }

                                // power line frequency 50Hz, 60Hz
                                if (uvcControl.uvcDevice == null) {
                                    throw new IOException();
                                }
                                try {
                                    // The two accepted strings become the values 1 and 2 passed to
                                    // setPowerLineFrequency; any other string writes nothing,
                                    // though isPropertyValid already admits only these two.
                                    switch (property.getPowerLineFrequencyControlMode()) {
                                        case "50Hz":
                                            uvcControl.uvcDevice.setPowerLineFrequency(1L);
                                            break;
                                        case "60Hz":
                                            uvcControl.uvcDevice.setPowerLineFrequency(2L);
                                            break;
                                    }
                                } catch (UvcException ex) {
                                    ex.printStackTrace();
                                    throw new IOException();
                                }

                                // data format
                                String captureDataFormat = property.getCaptureDataFormat();
                                // The pixel format may change only when not capturing or when it
                                // equals the current one; a differing format during capture is
                                // logged, yet the method still returns 0.
                                if (uvcControl.isCapturing() && !captureDataFormat.equals(uvcControl.pixelFormat)) {
                                    Log.e(uvcControl.logTag, "Can not set property. Because capture started.");
                                } else {
                                    uvcControl.pixelFormat = captureDataFormat;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                return errorValue;
                            }
                        }

                        // A device error returns errorValue above. A value outside the device's
                        // range is only logged, so the caller sees 0 when that setting was skipped.
                        result = noneValue;
                        break;
                    }
                    default:
                    {
                        Log.w(tag, "Unknown model.");
                        break;
                    }
                }

                return result;
            } else {
                Log.e(tag, "Invalid CameraProperty.");
                return errorValue;
            }
        }
    }

    /**
     * Get supported capture size.
     * @return list of supported capture sizes.
     */
    final List<int[]> getSupportedCaptureSizes() {
        // Returns the capture-size list of the first UvcModel whose vendor and product ids match
        // the open USB device, or null for "Standalone", an unknown type or no match;
        // isPropertyValid relies on this list.
        String deviceType = MoverioManager.getDeviceType();

        List<int[]> sizes = null;
        switch (deviceType) {
            case "Standalone":
            {
                break;
            }
            case "Interface":
            {
                for(UvcCamera.UvcModel p : UvcCamera.UvcModel.values()){
                    if(p.vendorId == uvcControl.usbDevice.getVendorId()
                            && p.productId == uvcControl.usbDevice.getProductId()){
                        sizes = p.sizes;
                        break;
                    }
                }
                break;
            }
            default:
            {
                Log.w(tag, "Unknown model.");
                break;
            }
        }

        return sizes;
    }

    /**
     * End of control, release camera device.
     * @param cameraDevice {@link CameraDevice} instance to release.
     */
    final void releaseDevice(CameraDevice cameraDevice) {
        String deviceType = MoverioManager.getDeviceType();

        if (cameraDevice == null) {
            Log.e(tag, "Argument error.(" + cameraDevice + ")");
            return;
        }

        // Unlike the other methods, a device type reported as "Unknown" is handled here like
        // "Interface", so the helper is closed for it too.
        switch (deviceType) {
            case "Standalone":
            {
                break;
            }
            case "Interface":
            case "Unknown":
            {
                // The helper is closed before the CameraDevice's finalize runs; a Throwable from
                // either is printed and not rethrown, and if closeDevice throws, finalize is
                // skipped.
                try {
                    uvcControl.closeDevice(false);
                    cameraDevice.finalize();
                }
                catch (Throwable th) {
                    th.printStackTrace();
                }

                break;
            }
            default:
            {
                Log.w(tag, "Unknown model.");
                break;
            }
        }
    }

    /**
     * Get Camera property.
     * @return Camera property. {@link CameraProperty}
     */
    final CameraProperty getProperty() {
        CameraProperty property = null;

        // Returns null when uvcControl is null or when any uvcDevice check below fails, so callers
        // never get a partly filled property.
        if (uvcControl != null) {
            try {
                // The new property is given this controller, and each field is then filled from
                // the helper's current state.
                property = new CameraProperty(this);
                property.setCaptureSize(uvcControl.getCaptureSize()[0],uvcControl.getCaptureSize()[1]);
                property.setCaptureFps(uvcControl.captureSettings[2]);

                // Only manual mode turns the current exposure time into a step through
                // indexOfExposureStep, for example a time of 221 gives step 2; auto or any other
                // mode reports step 0.
                switch (uvcControl.getExposureMode()) {
                    case "manual":
                        property.setExposureStep(indexOfExposureStep(uvcControl.getExposureTime()));
                        break;
                    case "auto":
                    default:
                        property.setExposureStep(noneValue);
                        break;
                }

                if(uvcControl.uvcDevice == null){
                    throw new IOException();
                }else {
                    // The device's exposure-time bounds are mapped to steps the same way, so a
                    // minimum of 30 gives -3 and a maximum above 1991 gives 5.
                    property.exposureStepMin = indexOfExposureStep((int) uvcControl.uvcDevice.getExposureTimeMin());
                }
                if(uvcControl.uvcDevice == null){
                    throw new IOException();
                }else {
                    property.exposureStepMax = indexOfExposureStep((int) uvcControl.uvcDevice.getExposureTimeMax());
                }
                property.setExposureMode(uvcControl.getExposureMode());

                property.setBrightness(uvcControl.getBrightness());
                if(uvcControl.uvcDevice == null){
                    throw new IOException();
                }else {
                    property.brightnessMin = (int) uvcControl.uvcDevice.getBrightnessMin();
                }
                if(uvcControl.uvcDevice == null){
                    throw new IOException();
                }else {
                    property.brightnessMax = (int) uvcControl.uvcDevice.getBrightnessMax();
                }

                property.setSharpness(uvcControl.getSharpness());
                if(uvcControl.uvcDevice == null){
                    throw new IOException();
                }else {
                    property.sharpnessMin = (int) uvcControl.uvcDevice.getSharpnessMin();
                }
                if(uvcControl.uvcDevice == null){
                    throw new IOException();
                }else {
                    property.sharpnessMax = (int) uvcControl.uvcDevice.getSharpnessMax();
                }

                // A preset or manual mode reports the current temperature; auto or an unrecognised
                // mode reports the device's default temperature instead.
                switch (uvcControl.getWhiteBalanceMode()) {
                    case "cloudy-daylight":
                    case "daylight":
                    case "fluorescent":
                    case "incandescent":
                    case "twilight":
                    case "manual":
                        property.setWhiteBalanceTemperature(uvcControl.getWhiteBalanceTemperature());
                        break;
                    case "auto":
                    default:
                        if(uvcControl.uvcDevice == null){
                            throw new IOException();
                        }else {
                            property.setWhiteBalanceTemperature((int) uvcControl.uvcDevice.getWhiteBalanceTemperatureDefault());
                        }
                        break;
                }
                if(uvcControl.uvcDevice == null){
                    throw new IOException();
                }else {
                    property.whiteBalanceTemperatureMin = (int) uvcControl.uvcDevice.getWhiteBalanceTemperatureMin();
                }
                if(uvcControl.uvcDevice == null){
                    throw new IOException();
                }else {
                    property.whiteBalanceTemperatureMax = (int) uvcControl.uvcDevice.getWhiteBalanceTemperatureMax();
                }
                property.setWhiteBalanceMode(uvcControl.getWhiteBalanceMode());

                // Power line frequency and pixel format are copied as the helper reports them,
                // without the checks applyProperty uses.
                property.setPowerLineFrequencyControlMode(uvcControl.getPowerLineFrequency());

                property.setCaptureDataFormat(uvcControl.pixelFormat);
            } catch (IOException e){
                e.printStackTrace();
                // An IOException from any null-device check discards the partly built property, so
                // the method returns null.
                property = null;
            }
        } else {
            Log.w(tag, "Can not use uvc control.");
        }

        return property;
    }

    /**
     * Stops the camera on the handler's thread; CameraDevice#stopCapture runs it on a thread of
     * its own.
     */
    final class StopConnectionTask implements Runnable {
        /**
         * Handler given at construction; its thread runs the stop sequence each time run is
         * called.
         */
        final Handler handler;

        StopConnectionTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public final void run() {
            // Posting moves the stop sequence onto the handler's thread. Recording is stopped
            // before preview and capture are stopped.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    uvcControl.stopRecording(false);
                    uvcControl.stopPreview();
                    uvcControl.stopCapture();
                }
            });
        }
    }
}
