/*
 * Finds the attached UVC camera and opens it for the camera library. getInstance builds the
 * controller from the USB service and a native context. openSession opens the camera's Android
 * connection, hands its file descriptor and device name to the native side, and wraps the result
 * in a UvcSession. close undoes both. The controller holds one connection and one session field at
 * a time, so close acts on the last session opened.
 */
package com.epson.moverio.library;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.epson.moverio.library.usb.UsbDevice;
import com.epson.moverio.library.usb.UsbJNI;
import com.epson.moverio.library.usb.UsbRecordException;
import com.epson.moverio.library.usb.VideoStream;

/**
 * The camera library's USB context; it opens the attached UVC camera as a UvcSession.
 */
public final class UsbController {
    /**
     * The native USB context.
     */
    public static final class JniContext {
        /**
         * Zero means the native context could not be made; getInstance refuses a controller
         * holding it.
         */
        public final long contextPointer;

        JniContext(long contextPointer) {
            this.contextPointer = contextPointer;
        }
    }

    public final JniContext jniContext;
    private final UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UvcSession session;

    private UsbController(Context context) {
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.jniContext = new JniContext(UsbJNI.i());
    }

    /**
     * Both the USB service and the native context must exist, else the caller gets
     * DEVICE_NOT_FOUND and no controller.
     */
    public static UsbController getInstance(Context context) throws LibraryException {
        UsbController controller = new UsbController(context);
        if (controller.usbManager == null || controller.jniContext.contextPointer == 0) {
            throw new LibraryException(LibraryErrorCode.DEVICE_NOT_FOUND);
        }
        return controller;
    }

    /**
     * Opens the first attached, permitted device with a video interface and its video stream.
     */
    public UvcSession openSession(ContextWrapper context) throws LibraryException {
        // Devices are tried in the map's iteration order. One without a video-class interface, or
        // without permission, is skipped, so a camera that has not been granted permission ends in
        // DEVICE_NOT_FOUND.
        for (android.hardware.usb.UsbDevice device : usbManager.getDeviceList().values()) {
            if (!hasVideoInterface(device) || !usbManager.hasPermission(device)) {
                continue;
            }
            connection = usbManager.openDevice(device);
            // A camera that cannot be opened ends the search instead of moving on to the next
            // device, and DEVICE_NOT_FOUND follows.
            if (connection == null) {
                break;
            }
            try {
                UsbDevice jniDevice = new UsbDevice(UsbJNI.k(jniContext.contextPointer,
                        connection.getFileDescriptor(), device.getDeviceName()), device.getVendorId(), device.getProductId());
                VideoStream stream = jniDevice.openVideoStream(0);
                session = new UvcSession(jniDevice, new UvcDevice(jniDevice, stream));
                return session;
            } catch (UsbRecordException e) {
                // Closing here releases the connection just opened before the stream failure is
                // rethrown. LibraryException keeps a codec failure as CANNOT_USE_CODEC and turns
                // anything else into STREAM_ERROR.
                close();
                throw new LibraryException(e);
            }
        }
        throw new LibraryException(LibraryErrorCode.DEVICE_NOT_FOUND);
    }

    private static boolean hasVideoInterface(android.hardware.usb.UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops and frees the session's stream and closes the connection.
     */
    public void close() {
        if (session != null) {
            session.uvcDevice.close();
            session = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
