package com.epson.moverio.library.usb;

/**
 * Audio that a UsbRecorder records beside the video.
 */
public abstract class UsbAudioSource {
    UsbRecorder recorder;
}
