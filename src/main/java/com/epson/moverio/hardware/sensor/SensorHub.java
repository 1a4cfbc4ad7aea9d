/*
 * Holds the sensor listener registry and runs the background loop that reads USB HID reports and
 * delivers them. The listener lists and per-type counts are static, so every SensorHub shares
 * them, and each list is the lock for its own edits and reads. addListener and removeListener edit
 * the lists. When the total count reaches zero on an Interface or Unknown device, the poll task is
 * cancelled and the controller is closed. SensorPollTask turns each read into a SensorData and
 * passes it to listeners of the matching type, and the detach callback drops every listener.
 */
package com.epson.moverio.hardware.sensor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.epson.moverio.hardware.usb.CaptureCallback;
import com.epson.moverio.hardware.usb.UsbHidController;
import com.epson.moverio.manager.MoverioManager;

import java.util.ArrayList;
import java.util.HashMap;

final class SensorHub {
	final String tag = this.getClass().getSimpleName();
	// センサータイプ定義
	protected enum SensorType {
		/**
		 * 加速度センサータイプ
		 */
		SENSOR_TYPE_ACCELEROMETER(1, "accelerometer"),
		/**
		 * 磁気センサータイプ
		 */
		SENSOR_TYPE_MAGNETIC_FIELD(2, "magnetic_field"),
		/**
		 * ジャイロセンサータイプ
		 */
		SENSOR_TYPE_GYROSCOPE(4, "gyroscope"),
		/**
		 * 光センサータイプ
		 */
		SENSOR_TYPE_LIGHT(5, "light"),
		/**
		 * 重力センサータイプ
		 */
		SENSOR_TYPE_GRAVITY(9, "gravity"),
		/**
		 * リニア加速度センサータイプ
		 */
		SENSOR_TYPE_LINEAR_ACCELERATION(10, "linear_acceleration"),
		/**
		 * ベクトル回転センサータイプ
		 */
		SENSOR_TYPE_ROTATION_VECTOR(11, "rotaion_vector");

		/**
		 * センサータイプコード
		 */
		int typeCode;
		/**
		 * センサーリスナーが登録されている数
		 */
		int listenerCount;

		private String label;

		/**
		 * コンストラクタ
		 * @param typeCode センサータイプコード
		 * @param label センサータイプラベル
		 */
		SensorType(int typeCode, String label) {
			// Enum constants exist once each, so listenerCount is shared by every hub.
			this.typeCode = typeCode;
			this.listenerCount = 0;
			this.label = label;
		}

		/**
		 * リスナーが登録されている数を減らす
		 */
		protected final void decrementListenerCount() {
			// Stops at zero, so extra removals never make the count negative.
			this.listenerCount = this.listenerCount > 0 ? this.listenerCount-1 : 0;
		}

	}

	// センサーリスナーリスト
	private static HashMap<SensorType, ArrayList<SensorDataListener>> listenersByType = new HashMap<SensorType, ArrayList<SensorDataListener>>();
	static {
		// Every type gets a list up front, so get never returns null and each list can act as a
		// monitor.
		for( final SensorType type : SensorType.values() ) {
			listenersByType.put(type, new ArrayList<SensorDataListener>());
		}
	}

	private Context context = null;
	// Moverio 標準デバイス関連ハンドラ
	MoverioManager device = null;
	// USB デバイス関連ハンドラ
	UsbHidController usbController = null;

	SensorPollTask pollTask = null;

	/**
	 * コンストラクタ
	 * @param context Context
	 */
	SensorHub(final Context context) {
		this.context = context;
		this.device = new MoverioManager(this.context);
		this.usbController = MoverioManager.getHidDevice();
		this.usbController.callback = new CaptureCallback() {
			@Override
			public void onDetached() {
				// USB デバイス切断時は全リスナーを強制的に解除する
				if ( null != SensorHub.this.pollTask && !SensorHub.this.pollTask.isCancelled() ) {
					// Reached only while a live, uncancelled poll task exists; otherwise a detach
					// changes nothing.
					Log.w(tag, "Detached usb device. Force close all SensorDataListener.");
					final String deviceType = MoverioManager.getDeviceType();
					for( final SensorType type : SensorType.values() ) {
						ArrayList<SensorDataListener> listeners = listenersByType.get(type);
						synchronized ( listeners ) {
							// Decrements once for each listener in the list, so the count matches
							// the cleared list.
							for ( int i=0; i<listeners.size(); i++ ) {
								type.decrementListenerCount();
							}
							listeners.clear();
						}
					}
					switch ( deviceType ) {
						// Standalone
						case "Standalone":
							break;
						// Interface or Unknown
						case "Interface":
						case "Unknown":
							if ( 0 == getTotalListenerCount() ) {
								if ( null != SensorHub.this.pollTask ) {
									// cancel(false) does not interrupt the thread; the loop ends
									// at its next isCancelled check.
									SensorHub.this.pollTask.cancel(false);
								}
								SensorHub.this.pollTask = null;
								SensorHub.this.usbController.close();
							}
							break;
						default:
							Log.w(tag, "Unknown model.");
							break;
					}
				}
			}
		};
	}

	private static int getTotalListenerCount() {
		int result = 0;
		for( final SensorType type : SensorType.values() ) {
			result += type.listenerCount;
		}
		return result;
	}

	/**
	 * SensorManager で SensorDataListener を登録解除します
	 * @param listener SensorDataListener
	 */
	protected final void removeListener(final SensorDataListener listener) {
		final String deviceType = MoverioManager.getDeviceType();
		for( final SensorType type : SensorType.values() ) {
			ArrayList<SensorDataListener> listeners = listenersByType.get(type);
			synchronized ( listeners ) {
				// Removes only the first equal entry in each type's list. A listener registered
				// under several types is therefore removed from all of them.
				for ( int i=0; i<listeners.size(); i++ ) {
					if ( listeners.get(i).equals(listener) ) {
						type.decrementListenerCount();
						listeners.remove(i);
						break;
					}
				}
			}
		}
		switch ( deviceType ) {
			// Standalone
			case "Standalone":
				break;
			// Interface or Unknown
			case "Interface":
			case "Unknown":
				// Closes the controller whenever the total is zero, even if the listener was not
				// found.
				if ( 0 == getTotalListenerCount() ) {
					if ( null != this.pollTask ) {
						this.pollTask.cancel(true);
					}
					this.pollTask = null;
					this.usbController.close();
				}
				break;
			default:
				Log.w(this.tag, "Unknown model.");
				break;
		}
	}

	/**
	 * SensorDataListener を SensorManager に登録します
	 * @param type センサータイプ [ ACCELEROMETER(加速度センサ), GYROSCOPE(ジャイロセンサ), MAGNETIC_FIELD(磁気センサ) ]
	 * @param listener SensorDataListener
	 */
	final boolean addListener(final int type, final SensorDataListener listener) {
		boolean result = false;
		// A code that matches no type falls through and returns false.
		for( final SensorType sensorType : SensorType.values() ) {
			if ( sensorType.typeCode == type ) {
				synchronized ( listenersByType.get(sensorType) ) {
					// Duplicates are found with equals through contains, and they also return
					// false.
					if ( listenersByType.get(sensorType).contains(listener) ) {
						Log.w(this.tag, "Already register listener.");
					} else {
						sensorType.listenerCount++;
						listenersByType.get(sensorType).add(listener);
						result = true;
					}
				}
				break;
			}
		}
		return result;
	}

	/**
	 * センサーポーリング関連 AsyncTask クラス
	 */
	final class SensorPollTask extends AsyncTask<Void, SensorData, Void> {

		@Override
		protected final Void doInBackground(Void... voids) {
			while ( !this.isCancelled() ) {
				SensorData event = null;
				byte[] buf = null;
				final UsbHidController controller = SensorHub.this.usbController;
				// Each transfer reads at most 64 bytes, and the endpoint's interval is used as the
				// timeout.
				final byte[] readBuffer = new byte[64];
				if ( null != controller.deviceConnection && null != controller.endpoint ) {
					final int length = controller.deviceConnection.bulkTransfer(controller.endpoint, readBuffer, 64, controller.endpoint.getInterval());
					if ( 0 < length ) {
						buf = new byte[length];
						System.arraycopy(readBuffer, 0, buf, 0, length);
					} else {
						Log.w(controller.tag, "no data");
					}
				} else {
					Log.e(controller.tag, "Not found UsbHidEndpoint");
				}
				if ( null != buf ) {
					event = new SensorData(buf);
					for( final SensorType type : SensorType.values() ) {
						ArrayList<SensorDataListener> listeners = listenersByType.get(type);
						synchronized ( listeners ) {
							// The type check sits in the loop condition, so only matching
							// listeners get the event. Callbacks run on the background thread
							// while the list lock is held, so other threads that add or remove
							// listeners wait until the callbacks return.
							for ( int i=0; event.type == type.typeCode && i<listeners.size(); i++ ) {
								listeners.get(i).onSensorDataChanged(event);
							}
						}
					}
				}
			}
			Log.d(tag, "SensorPoll finished.");
			return null;
		}

		@Override
		protected final void onCancelled() {
			// AsyncTask calls this on the main thread after doInBackground returns for a cancelled
			// task.
			Log.d(tag, "onCancelled()");
		}
	}

}
