package com.epson.moverio.library;

/**
 * UVC control selectors, by the unit that holds them.
 */
public final class UvcControls {
    private UvcControls() {
    }

    public enum CameraTerminalControl {
        AUTO_EXPOSURE_MODE,
        EXPOSURE_TIME_ABSOLUTE
    }

    public enum ProcessingUnitControl {
        BRIGHTNESS,
        SHARPNESS
    }
}
