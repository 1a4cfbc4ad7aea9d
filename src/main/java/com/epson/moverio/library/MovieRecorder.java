package com.epson.moverio.library;

import com.epson.moverio.library.usb.UsbRecordException;
import com.epson.moverio.library.usb.UsbRecorder;

/**
 * Records a UvcDevice's video stream, with the camcorder's sound when there is one, to an MP4 file
 * through a UsbRecorder.
 */
public final class MovieRecorder {
    public final UsbRecorder usbRecorder;

    public MovieRecorder(UvcDevice device, Camcorder camcorder) throws LibraryException {
        try {
            usbRecorder = new UsbRecorder(device.videoStream, camcorder == null ? null : camcorder.source);
        } catch (UsbRecordException e) {
            throw new LibraryException(e);
        }
    }

    public void setOutputPath(String path) {
        usbRecorder.outputPath = path;
    }

    public void setFrameRate(int frameRate) {
        usbRecorder.frameRate = frameRate;
    }

    public void start() throws LibraryException {
        try {
            usbRecorder.startRecording();
        } catch (UsbRecordException e) {
            throw new LibraryException(e);
        }
    }
}
