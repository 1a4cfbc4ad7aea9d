package com.epson.moverio.hardware.camera;

import android.os.Handler;

final class CameraController$2 implements Runnable {
    final CameraController controller;
    final Handler handler;

    CameraController$2(CameraController controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Posting moves the stop sequence onto the handler's thread. Streaming is turned off
        // before preview and capture are stopped.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                CameraController$2.this.controller.uvcControl.setStreaming(false);
                CameraController$2.this.controller.uvcControl.stopPreview();
                CameraController$2.this.controller.uvcControl.stopCapture();
            }
        });
    }
}
