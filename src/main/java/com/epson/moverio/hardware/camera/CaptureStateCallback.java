package com.epson.moverio.hardware.camera;

/**
 * State changes of an opened {@link CameraDevice}.
 */
public interface CaptureStateCallback {
    void onCaptureStarted();

    void onCaptureStopped();

    void onPreviewStarted();

    void onPreviewStopped();

    void onRecordStarted();

    void onRecordStopped();

    void onPictureCompleted();
}
