/*
 * Public entry point for sensor listeners. The TYPE_ codes are copied from SensorHub.SensorType,
 * so a code passed to open selects the constant that addListener searches for. open prepares the
 * USB connection on Interface devices, registers the listener and starts the shared poll task if
 * none exists. close unregisters the listener through the hub, and release frees the HID device.
 */
package com.epson.moverio.hardware.sensor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.epson.moverio.manager.MoverioManager;

import java.io.IOException;

public class SensorManager {
	private final String tag = this.getClass().getSimpleName();

	/**
	 * センサーデータの信頼性が低いですが、一部信頼できる可能性があります
	 */
	public static final int SENSOR_DATA_ACCURACY_LOW = 1;
	/**
	 * これは平均レベルの信頼性です
	 */
	public static final int SENSOR_DATA_ACCURACY_MEDIUM = 2;
	/**
	 * センサーデータの信頼性が最も高いです
	 */
	public static final int SENSOR_DATA_ACCURACY_HIGH = 3;
	/**
	 * このセンサーはセンサーデータの信頼性を示すことは不可能です
	 */
	public static final int SENSOR_DATA_UNRELIABLE = 0;

	/**
	 * センサーは、デバイスはもはやそれが取り付けている読むことはできません
	 */
	public static final int SENSOR_DATA_NO_CONTACT = -1;

	/**
	 * センサータイプ(加速度センサ)
	 */
	public static final int TYPE_ACCELEROMETER = SensorHub.SensorType.SENSOR_TYPE_ACCELEROMETER.typeCode;
	/**
	 * センサータイプ(磁場センサ)
	 */
	public static final int TYPE_MAGNETIC_FIELD = SensorHub.SensorType.SENSOR_TYPE_MAGNETIC_FIELD.typeCode;
	/**
	 * センサータイプ(角速度センサ)
	 */
	public static final int TYPE_GYROSCOPE = SensorHub.SensorType.SENSOR_TYPE_GYROSCOPE.typeCode;
	/**
	 * センサータイプ(光センサ)
	 */
	public static final int TYPE_LIGHT = SensorHub.SensorType.SENSOR_TYPE_LIGHT.typeCode;
	/**
	 * センサータイプ(重力センサ)
	 */
	public static final int TYPE_GRAVITY = SensorHub.SensorType.SENSOR_TYPE_GRAVITY.typeCode;
	/**
	 * センサータイプ(直線加速度センサ)
	 */
	public static final int TYPE_LINEAR_ACCELERATION = SensorHub.SensorType.SENSOR_TYPE_LINEAR_ACCELERATION.typeCode;
	/**
	 * センサータイプ(回転ベクトルセンサ)
	 */
	public static final int TYPE_ROTATION_VECTOR = SensorHub.SensorType.SENSOR_TYPE_ROTATION_VECTOR.typeCode;

	private SensorHub hub = null;
	private Context context = null;

	/**
	 * コンストラクタ
	 * @param context Context
	 */
	public SensorManager(final Context context) {
		this.context = context;
		// Each manager builds its own hub, but the listener registry the hub uses is static and
		// shared.
		this.hub = new SensorHub(this.context);
	}

	/**
	 * SensorManager で SensorDataListener を登録解除します
	 * @param listener SensorDataListener
	 */
	public void close(final SensorDataListener listener) {
		this.hub.removeListener(listener);
	}

	/**
	 * SensorDataListener を SensorManager に登録します
	 * @param type センサータイプ [ ACCELEROMETER(加速度センサ), GYROSCOPE(ジャイロセンサ), MAGNETIC_FIELD(磁気センサ) ]
	 * @param listener SensorDataListener
	 * @throws IOException モデル判定 or データ取得に失敗した場合
	 */
	public void open(final int type, final SensorDataListener listener) throws IOException {
		// Unknown throws here through the default branch, while close and release treat Unknown
		// like Interface.
		switch ( MoverioManager.getDeviceType() ) {
			// Standalone
			case "Standalone":
				// Returns without registering the listener or starting polling.
				return;
			// Interface
			case "Interface":
				try {
					// The intent is used only if USB permission still has to be requested.
					final PendingIntent pendingIntent = PendingIntent.getBroadcast(this.hub.usbController.context, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(this.hub.usbController.context.getPackageName()), PendingIntent.FLAG_MUTABLE);
					// An existing connection skips the device search and the claim, and only
					// repeats the type check.
					if ( null == this.hub.usbController.deviceConnection ) {
						this.hub.usbController.findDevice();
						if ( null == this.hub.usbController.device ) {
							Log.w(this.hub.usbController.tag, "Moverio not found.");
							throw new IOException();
						}
						final int[] supportedHidTypes = this.hub.usbController.getSupportedTypes();
						// The loop throws once the last entry passes without a match. For
						// supported {1, 4} and type 2, i = 1 is last with no match, so it throws.
						// An empty list never enters the loop.
						for (int i=0; i < supportedHidTypes.length; i++) {
							if ( supportedHidTypes[i] == type ) {
								Log.d(this.hub.usbController.tag, "This type (" + type + ") is supported.");
								break;
							} else if ( i == supportedHidTypes.length - 1 ) {
								Log.w(this.hub.usbController.tag, "This type (" + type + ") is not supported.");
								throw new IOException();
							}
						}
						if ( this.hub.usbController.usbManager.hasPermission(this.hub.usbController.device) ) {
							if ( !this.hub.usbController.claimInterface() ) {
								throw new IOException();
							}
						} else {
							// The request returns at once and the answer arrives later by
							// broadcast, so open goes on to register the listener.
							this.hub.usbController.usbManager.requestPermission(this.hub.usbController.device, pendingIntent);
						}
					} else {
						Log.w(this.hub.usbController.tag, "Already opened.");
						final int[] supportedHidTypes = this.hub.usbController.getSupportedTypes();
						for (int i=0; i < supportedHidTypes.length; i++) {
							if ( supportedHidTypes[i] == type ) {
								Log.d(this.hub.usbController.tag, "This type (" + type + ") is supported.");
								break;
							} else if ( i == supportedHidTypes.length - 1 ) {
								Log.w(this.hub.usbController.tag, "This type (" + type + ") is not supported.");
								throw new IOException();
							}
						}
					}
				} catch(IOException e) {
					// Any failure reaches the caller as a bare IOException, and its reason appears
					// only in the log.
					throw new IOException();
				}
				this.hub.addListener(type, listener);
				// センサーポーリング or 再利用
				if ( null == this.hub.pollTask ) {
					// One task serves every type. removeListener sets it back to null, so the next
					// open makes a fresh task, since an AsyncTask executes only once.
					this.hub.pollTask = this.hub.new SensorPollTask();
					this.hub.pollTask.execute();
				}
				break;
			default:
				Log.w(this.hub.tag, "Unknown model.");
				throw new IOException();
		}
	}

	/**
	 * USB デバイスを解放します
	 */
	public void release() {
		switch ( MoverioManager.getDeviceType() ) {
			// Standalone
			case "Standalone":
				break;
			// Interface or Unknown
			case "Interface":
			case "Unknown":
				try {
					MoverioManager.releaseHidDevice();
				} catch (Throwable e) {
					// Any Throwable is printed and swallowed, so release never throws.
					e.printStackTrace();
				}
				break;
			default:
				Log.w(this.hub.tag, "Unknown model.");
				return;
		}
	}

}
