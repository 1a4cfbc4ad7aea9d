/*
 * Drives the camera SDK end to end through text commands on a PhoneSession, checking each
 * command's output with assertHas. One test walks through capture, preview, picture, recording and
 * close, and checks that no EncodeLoop thread survives a stop. The other sets camera properties
 * and reads them back, then checks that out-of-range values are refused and leave the earlier
 * value in place. Each test detaches afterwards.
 */
package com.epson.moverio.hardware.camera;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import phone.PhoneSession;

import static jp.cyrador.moveriolink.RunningService.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * CameraManager and CameraDevice on the glasses' camera, through the example caller of the start.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PhoneSession phone = new PhoneSession();

    /**
     * Runs after every test, pass or fail, so the next test's open starts with a new attach.
     */
    @After
    public void unplug() {
        phone.exec("detach");
    }

    /**
     * Attaches, opens a CameraDevice and sends allow; both tests start here.
     */
    private void open() {
        phone.exec("attach 3SIF");
        assertHas(phone.exec("sdk camera open"), "= a CameraDevice");
        phone.exec("allow");
    }

    @Test
    public void capturesPreviewsTakesPicturesRecordsAndCloses() throws IOException {
        open();
        // ARGB_8888 frames: the phone's stand-in bitmaps cannot copy RGB_565 pixels
        assertHas(phone.exec("sdk camera set format argb888"), "= 0");
        assertHas(phone.exec("sdk camera set size 1280x720"), "= 0");
        // Preview before capture returns -1, while after the capture below it starts, so capture
        // must come first.
        assertHas(phone.exec("sdk camera preview"), "startPreview() = -1");

        assertHas(phone.exec("sdk camera capture"), "CaptureStateCallback.onCaptureStarted");
        // 3686400 bytes is 1280 × 720 × 4, one ARGB_8888 frame at the size just set.
        assertHas(phone.exec("wait 300"), " frames of 3686400 bytes");
        assertHas(phone.exec("sdk camera preview"), "CaptureStateCallback.onPreviewStarted");
        assertHas(phone.exec("wait 300"), " frames drawn");

        File picture = new File(folder.getRoot(), "picture.jpg");
        assertHas(phone.exec("sdk camera picture " + picture), "takePicture(" + picture + ") = 0");
        assertHas(phone.exec("wait 500"), "CaptureStateCallback.onPictureCompleted");
        byte[] jpeg = Files.readAllBytes(picture.toPath());
        // Joins the first two bytes big-endian; masking with 0xff keeps the signed bytes from
        // going negative, so 0xff and 0xd8 give 0xffd8.
        assertEquals("a JPEG start of image", 0xffd8, (jpeg[0] & 0xff) << 8 | (jpeg[1] & 0xff));

        File movie = new File(folder.getRoot(), "movie.mp4");
        assertHas(phone.exec("sdk camera record " + movie), "CaptureStateCallback.onRecordStarted");
        phone.exec("wait 1000");
        String stopped = phone.exec("sdk camera stop");
        assertHas(stopped, "CaptureStateCallback.onRecordStopped");
        assertHas(stopped, "CaptureStateCallback.onCaptureStopped");
        assertTrue(movie.length() > 0);
        phone.exec("wait 200");
        // After a short wait, scans the stack of every live thread; an EncodeLoop frame means stop
        // left a drain thread running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse("a recorder's drain thread outlives its stop: " + frame,
                        frame.getClassName().contains("EncodeLoop"));
            }
        }

        // Restarts capture and closes the device while it runs. After that no onCaptureData may
        // arrive, and a new capture finds no CameraDevice.
        phone.exec("sdk camera capture");
        phone.exec("sdk camera close");
        phone.exec("wait 100");
        assertFalse(phone.exec("wait 300").contains("onCaptureData"));
        assertHas(phone.exec("sdk camera capture"), "no CameraDevice");
    }

    @Test
    public void propertiesRoundTripAndOutOfRangeIsRefused() {
        open();
        // Defaults and ranges as the camera reports them, before any set.
        assertHas(phone.exec("sdk camera get"), "brightness=0 (-64..64) sharpness=3 (0..6)");

        phone.exec("sdk camera set brightness 20");
        phone.exec("sdk camera set sharpness 5");
        phone.exec("sdk camera set exposuremode manual");
        phone.exec("sdk camera set exposure 2");
        phone.exec("sdk camera set whitebalance manual");
        phone.exec("sdk camera set wbtemp 3000");
        String property = phone.exec("sdk camera get");
        assertHas(property, "brightness=20 ");
        assertHas(property, "sharpness=5 ");
        // the camera's shortest exposure is step -3; a step still picks its own time
        assertHas(property, "exposure=manual step 2 (-3..5)");
        assertHas(property, "whitebalance=manual 3000 ");
        // the camera's own 50 Hz setting, read and written back with UVC's codes
        assertHas(property, "powerline=50Hz");

        // 65 is one past the brightness maximum of 64, and 6 is one past the exposure maximum of
        // 5; both sets return -1.
        assertHas(phone.exec("sdk camera set brightness 65"), "= -1");
        assertHas(phone.exec("sdk camera set exposure 6"), "= -1");
        // The refused set left brightness at 20.
        assertHas(phone.exec("sdk camera get"), "brightness=20 ");
        assertHas(phone.exec("sdk camera release"), "CameraManager.release() done");
    }
}
