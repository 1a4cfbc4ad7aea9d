package com.epson.moverio.hardware.camera;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.epson.moverio.hardware.usb.UvcCamera;
import com.epson.moverio.manager.MoverioManager;

import java.io.IOException;

/** Manage connection to camera on Moverio. */
public class CameraManager {

	// Settings.
	private final String logTag = getClass().getSimpleName();

	// Vars.
	private Context context = null;
	private CameraController backend = null;

	/**
	 * The only constructor.
	 *
	 * @param ctx The application{@code Context}.
	 */
	public CameraManager(Context ctx) {
		this.context = ctx;
		// One controller per manager, shared by every device this manager opens.
		backend = new CameraController(context);
	}

	/**
	 * Closes the device and releases it.
	 *
	 * @param device Release and close it after capture.
	 */
	public void close(CameraDevice device) {
		backend.releaseDevice(device);
	}

	/**
	 * Open device to be captured.
	 *
	 * @param callback {@code CaptureStateCallback}.
	 * @param dataCallback {@code CaptureDataCallback}.
	 * @param holder The surface for displaying the preview.
	 * @return For access to the device.
	 * @throws IOException Failed to open the device.
	 */
	public CameraDevice open(CaptureStateCallback callback, CaptureDataCallback dataCallback, SurfaceHolder holder) throws IOException {

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();

		// Open fails only when all three are null; any one of them is enough. This runs before the
		// model check, so it applies to Standalone too.
		if ((callback == null) && (dataCallback == null) && (holder == null )) {
			Log.e(cont.tag, "Argument error.(" + callback + "," + dataCallback + "," + holder + ")");
			throw new IOException();
		}

		switch (model) {
			case "Standalone":
				break;
			case "Interface": {
				UvcCamera uvc = cont.uvcControl;
				PendingIntent permissionIntent = PendingIntent.getBroadcast(uvc.context, 0,
						new Intent("com.android.example.USB_PERMISSION").setPackage(uvc.context.getPackageName()), PendingIntent.FLAG_MUTABLE);
				if ((callback == null) && (dataCallback == null) && (holder == null )) {
					Log.e(uvc.logTag, "Argument error.(" + callback + "," + dataCallback + "," + holder + ")");
					throw new IOException();
				}
				// A live connection means a device is already open; a second open throws.
				if (uvc.usbController != null) {
					Log.w(uvc.logTag, "Already opened.");
					throw new IOException();
				}
				// Set before the search, and not cleared if a later step throws.
				uvc.captureStateCallback = callback;
				uvc.captureDataCallback = dataCallback;
				uvc.previewHolder = holder;
				uvc.findUsbDevice();
				if (uvc.usbDevice == null) {
					Log.w(uvc.logTag, "Moverio not found.");
					throw new IOException();
				}
				// Android 9 and later also need the camera permission for USB cameras.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !uvc.hasPermissions(uvc.cameraPermissions)) {
					uvc.requestPermissions(uvc.cameraPermissions, 4146);
				}
				// Without USB permission yet, a permission request is sent and a device is
				// returned before the camera is opened.
				if (uvc.usbManager.hasPermission(uvc.usbDevice)) {
					if (!uvc.initUvc()) {
						throw new IOException();
					}
					break;
				}
				uvc.usbManager.requestPermission(uvc.usbDevice, permissionIntent);
				break;
			}
			default:
				Log.w(cont.tag, "Unknown model.");
				// Unrecognised models throw, but Standalone returns a device whose methods do
				// nothing.
				throw new IOException();
		}
		return new CameraDevice(cont.context, callback, dataCallback, holder, cont);
	}

	/**
	 * Release all resources of CameraManager.
	 */
	public void release() {

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();

		switch (model) {
			case "Standalone":
				break;
			case "Interface":
			case "Unknown":
				try {
					// Catches Throwable, so errors are printed too and never reach the caller.
					MoverioManager.releaseDeviceHelper();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}
	}

}
