package com.epson.moverio.hardware.usb;

import android.util.Log;

import java.io.File;
import java.util.TimerTask;

/**
 * Runs on UvcCamera's storage timer while it records: stops the recording when the file's volume
 * runs low or the recording reaches its two-hour limit.
 */
final class StorageCheckTask extends TimerTask {
    private final UvcCamera camera;
    private final File file;

    StorageCheckTask(UvcCamera camera, File file) {
        this.camera = camera;
        this.file = file;
    }

    @Override
    public final void run() {
        long elapsed = System.currentTimeMillis() - camera.recordStartTime;
        if (camera.isStorageLow(file) || (camera.recordStartTime != 0 && elapsed >= 7200000)) {
            Log.w(camera.logTag, "Stop recording. (storage low or time limit)");
            camera.stopRecording(false);
        }
    }
}
