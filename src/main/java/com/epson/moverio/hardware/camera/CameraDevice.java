package com.epson.moverio.hardware.camera;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.epson.moverio.hardware.usb.UvcCamera;
import com.epson.moverio.manager.MoverioManager;

import java.io.File;
import java.io.IOException;

/**
 * Provides methods to control the camera.
 */
public class CameraDevice {

	// Settings.
	private final String logTag = getClass().getSimpleName();

	// Vars.
	private Context context = null;
	/**
	 * Null once finalize has run; every public method checks it first and then returns -1 or does
	 * nothing.
	 */
	private CameraController backend = null;
	/**
	 * Result code for success; methods that return an int report failure as -1.
	 */
	private final int defaultStateValue = 0;
	/**
	 * Failure result; each int method starts from this, so Standalone and unrecognised models
	 * return -1.
	 */
	private final int invalidId = -1;

	// Objs.
	private CaptureStateCallback stateCallback = null;
	private CaptureDataCallback dataCallback = null;
	private SurfaceHolder surfaceHolder = null;

	/**
	 * Default constructor for CameraDevice.
	 *
	 * @param ctx          The application{@code Context}.
	 * @param callback     {@code CaptureStateCallback}.
	 * @param dataCallback {@code CaptureDataCallback}.
	 * @param holder       The surface for displaying the preview.
	 * @param cont         For internal use.
	 */
	CameraDevice(Context ctx, CaptureStateCallback callback, CaptureDataCallback dataCallback, SurfaceHolder holder, CameraController cont) {
		// Only CameraManager.open builds a device, and it passes the manager's shared controller
		// as cont.
		this.context = ctx;
		this.stateCallback = callback;
		this.dataCallback = dataCallback;
		this.surfaceHolder = holder;
		this.backend = cont;
	}

	/**
	 * Called when garbage collection processing runs.
	 *
	 * @exception Throwable An error occurred in the process.
	 */
	@SuppressWarnings("all")
	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			// Clearing backend makes any later call take the null-controller path instead of
			// reaching the camera.
			this.backend = null;
			this.stateCallback = null;
			this.dataCallback = null;
			this.surfaceHolder = null;
		}
	}

	/**
	 * Gets a property of camera.
	 *
	 * @return A property of camera.
	 */
	public CameraProperty getProperty() {
		CameraProperty property = null;

		// Check the controller.
		if (backend == null) {
			return property;
		}

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();

		// Here "Unknown" falls to the default branch and returns null; Standalone also returns
		// null.
		switch (model) {
			case "Standalone":
				break;
			case "Interface":
				property = cont.getProperty();
				break;
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}
		return property;
	}

	/**
	 * Gives a camera a value of the default property.
	 */
	public void setDefaultCameraProperty() {
		// Check the controller.
		if (backend == null) {
			return;
		}

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();

		switch (model) {
			case "Standalone":
				break;
			case "Interface":
			// "Unknown" takes the same path as "Interface" here.
			case "Unknown":
				try {
					// A failure is only printed; the caller gets no signal that defaults were not
					// applied.
					cont.uvcControl.initProperties();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}
	}

	/**
	 * Provides a value, to the camera, of property.
	 *
	 * @param property This gives a value of property for the camera.
	 * @return If there is no problem, "defaultStateValue(zero)" is returned.
	 */
	public int setProperty(CameraProperty property) {
		// Check the controller.
		if (backend == null) {
			return -1;
		}

		int ret = 0;
		// No model switch here; the controller's result is passed straight back.
		ret = backend.applyProperty(property);

		return ret;
	}

	/**
	 * Starts to capture or reconfigure camera settings.
	 *
	 * @return If there is no problem, "defaultStateValue(zero)" is returned.
	 */
	public int startCapture() {
		// Check the controller.
		if (backend == null) {
			return -1;
		}

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();
		int ret = invalidId;

		switch (model) {
			case "Standalone":
				break;
			case "Interface":
				ret = cont.uvcControl.startCapture();
				break;
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}
		return ret;
	}

	/**
	 * Start preview.
	 *
	 * @return If there is no problem, "defaultStateValue(zero)" is returned.
	 */
	public int startPreview() {
		// Check the controller.
		if (backend == null) {
			return -1;
		}

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();
		int ret = invalidId;

		switch (model) {
			case "Standalone":
				break;
			case "Interface": {
				// Start previewing.
				UvcCamera uvc = cont.uvcControl;
				// Preview needs a running capture task, so call startCapture first.
				if (!uvc.isCapturing()) {
					Log.e(uvc.logTag, "Not start capture.");
					break;
				}
				if (uvc.previewHolder == null) {
					Log.e(uvc.logTag, "Can not start preview.");
					break;
				}
				// A repeat call leaves ret at -1, so it returns failure rather than zero.
				if (uvc.previewing) {
					Log.d(uvc.logTag, "Already started preview.");
					break;
				}
				// Set before the callback runs, so a second call made during onPreviewStarted sees
				// it as already started.
				uvc.previewing = true;
				if (uvc.captureStateCallback != null) {
					uvc.captureStateCallback.onPreviewStarted();
				}
				ret = defaultStateValue;
				break;
			}
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}

		return ret;
	}

	/**
	 * Start recording.
	 *
	 * @param file The file name to save.
	 * @return If there is no problem, "defaultStateValue(zero)" is returned.
	 */
	public int startRecord(File file) {
		// Check the controller.
		if (backend == null) {
			return -1;
		}

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();
		int ret = invalidId;

		// Check argument.
		if (file == null) {
			// Checked before the model switch, so a null file returns -1 on every model; the log
			// shows "null".
			Log.e(cont.tag, "Argument error.(" + file + ")");
			return invalidId;
		}

		switch (model) {
			case "Standalone":
				break;
			case "Interface":
				ret = cont.uvcControl.startRecording(file);
				break;
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}

		return ret;
	}

	/**
	 * Finish camera capture.
	 */
	public void stopCapture() {
		// Check the controller.
		if (backend == null) {
			return;
		}

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();

		switch (model) {
			case "Standalone":
				break;
			case "Interface":
			case "Unknown":
				// The no-argument Handler binds to the calling thread's Looper, so call this from
				// a thread that has one.
				Handler handler = new Handler();
				// Stopping runs on a new thread; this method returns before the connection is
				// closed.
				Thread th = new Thread(cont.new StopConnectionTask(handler));
				th.start();
				break;
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}
	}

	/**
	 * Finish camera preview.
	 */
	public void stopPreview() {
		// Check the controller.
		if (backend == null) {
			return;
		}

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();

		switch (model) {
			case "Standalone":
				break;
			case "Interface":
			case "Unknown":
				cont.uvcControl.stopPreview();
				break;
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}
	}

	/**
	 * Stop recording.
	 */
	public void stopRecord() {
		// Check the controller.
		if (backend == null) {
			return;
		}

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();

		switch (model) {
			case "Standalone":
				break;
			case "Interface":
			case "Unknown":
				cont.uvcControl.stopRecording(false);
				break;
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}
	}

	/**
	 * Take picture.
	 *
	 * @param file The file name to save.
	 * @return If there is no problem, "defaultStateValue(zero)" is returned.
	 */
	public int takePicture(File file) {
		// Check the controller.
		if (backend == null) {
			return -1;
		}

		// Switches depending on the model of apparatus.
		CameraController cont = backend;
		String model = MoverioManager.getDeviceType();
		int ret = invalidId;

		// Check argument.
		if (file == null) {
			Log.e(cont.tag, "Argument error.(" + file + ")");
			return invalidId;
		}

		switch (model) {
			case "Standalone":
				break;
			case "Interface":
				ret = cont.uvcControl.takePicture(file);
				break;
			default:
				Log.w(cont.tag, "Unknown model.");
				break;
		}

		return ret;
	}


}
