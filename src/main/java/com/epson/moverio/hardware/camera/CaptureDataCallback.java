package com.epson.moverio.hardware.camera;

/**
 * Receives each captured frame.
 */
public interface CaptureDataCallback {
    void onCaptureData(long timestamp, byte[] data);
}
