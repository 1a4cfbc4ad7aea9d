/*
 * Turns one raw HID sensor report into Android-style sensor readings. The constructor reads a
 * three-byte header whose first byte selects the sensor kind. It splits the rest of the report
 * into equal-width components, picks a power-of-ten scale for that kind and width, and converts
 * each signed little-endian component into a physical value. The results are left in public
 * fields: a type code taken from SensorManager, a local receive timestamp, the values array and an
 * accuracy level.
 */
package com.epson.moverio.hardware.sensor;

import android.util.Log;

import java.nio.ByteBuffer;

public class SensorData {
	private final String tag = this.getClass().getSimpleName();

	// バイト単位
	private int bytesPerValue = 4;
	// 単位換算
	private static final float SCALE_1    = (float) Math.pow(10, 0);
	/**
	 * Each power of ten is computed in double and narrowed to float, so the negative exponents
	 * hold the nearest float rather than an exact decimal.
	 */
	private static final float SCALE_1E1  = (float) Math.pow(10, 1);
	private static final float SCALE_1E2  = (float) Math.pow(10, 2);
	private static final float SCALE_1E3  = (float) Math.pow(10, 3);
	private static final float SCALE_1E4  = (float) Math.pow(10, 4);
	private static final float SCALE_1E5  = (float) Math.pow(10, 5);
	private static final float SCALE_1E6  = (float) Math.pow(10, 6);
	private static final float SCALE_1E7  = (float) Math.pow(10, 7);
	private static final float SCALE_1E_8 = (float) Math.pow(10, -8);
	private static final float SCALE_1E_7 = (float) Math.pow(10, -7);
	private static final float SCALE_1E_6 = (float) Math.pow(10, -6);
	private static final float SCALE_1E_5 = (float) Math.pow(10, -5);
	private static final float SCALE_1E_4 = (float) Math.pow(10, -4);
	private static final float SCALE_1E_3 = (float) Math.pow(10, -3);
	private static final float SCALE_1E_2 = (float) Math.pow(10, -2);
	private static final float SCALE_1E_1 = (float) Math.pow(10, -1);
	/**
	 * Multiplies every raw component. It stays 1 when the width is neither two nor four bytes, or
	 * when the sensor kind is unknown.
	 */
	private float scale = SCALE_1;
	// 有効ビット数
	private int resolutionBits = 32;

	/**
	 * センサータイプ
	 */
	public int type = 0;
	/**
	 * センサデータタイムスタンプ
	 */
	public long timestamp = 0;
	/**
	 * 各成分センサデータ値
	 */
	public float[] values = null;
	/**
	 * センサデータの供給元センサから受信したデータセットの信頼性の指標
	 */
	public int accuracy = 0;

	/**
	 * コンストラクタ
	 * @param data 受信したセンサデータ
	 */
	public SensorData(final byte[] data) {
		// A null or empty report leaves every field at its default. A non-empty report shorter
		// than the three-byte header makes the arraycopy throw IndexOutOfBoundsException.
		if ( null != data && 0 < data.length ) {
			// Time comes from the local monotonic clock when the report is parsed, not from the
			// report itself.
			this.timestamp = System.nanoTime();
			final byte[] sensorTypeData = new byte[3];
			System.arraycopy(data, 0, sensorTypeData, 0, sensorTypeData.length);
			// センサタイプ設定
			switch (sensorTypeData[0]) {
				// Acc
				case 0x02:
					// The payload after the header is split over three axes. A 9-byte report gives
					// (9 - 3) / 3 = 2, a short with scale 1e-2. A 15-byte report gives 4, an int
					// with scale 1e-8.
					this.bytesPerValue = ( data.length - sensorTypeData.length ) / 3;
					if ( Short.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 30;
						this.scale = SCALE_1E_2;
					} else if ( Integer.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 40;
						this.scale = SCALE_1E_8;
					}
					break;
				// Gyro
				case 0x04:
					this.bytesPerValue = ( data.length - sensorTypeData.length ) / 3;
					if( Short.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 31;
						this.scale = SCALE_1E_1;
					} else if ( Integer.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 42;
						this.scale = SCALE_1E_6;
					}
					break;
				// Magnetic
				case 0x06:
					this.bytesPerValue = ( data.length - sensorTypeData.length ) / 3;
					if ( Short.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 16;
						this.scale = SCALE_1;
					} else if ( Integer.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 44;
						this.scale = SCALE_1E_4;
					}
					break;
				// Light
				case 0x0A:
					// Light has a single component, so the whole payload is one value, and it is
					// later stored without scaling.
					this.bytesPerValue = ( data.length - sensorTypeData.length ) / 1;
					if ( Short.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 16;
						this.scale = SCALE_1;
					} else if ( Integer.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 32;
						this.scale = SCALE_1;
					}
					break;
				// Rotation By Quaternion
				case 0x08:
					this.bytesPerValue = ( data.length - sensorTypeData.length ) / 4;
					if ( Short.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 30;
						this.scale = SCALE_1E_2;
					} else if ( Integer.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 40;
						this.scale = SCALE_1E_8;
					}
					break;
				// Linear Acc
				case 0x0C:
					this.bytesPerValue = ( data.length - sensorTypeData.length ) / 3;
					if( Short.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 30;
						this.scale = SCALE_1E_2;
					} else if ( Integer.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 40;
						this.scale = SCALE_1E_8;
					}
					break;
				// Gravity
				case 0x0E:
					this.bytesPerValue = ( data.length - sensorTypeData.length ) / 3;
					if( Short.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 30;
						this.scale = SCALE_1E_2;
					} else if ( Integer.SIZE / Byte.SIZE == this.bytesPerValue ) {
						this.resolutionBits = 40;
						this.scale = SCALE_1E_8;
					}
					break;
				// For an unknown kind bytesPerValue keeps its initial 4, so values is still sized
				// but left as zeros.
				default:
					Log.w(this.tag, "Unknown usb sensor hid type.");
			}
			// The payload length must be a multiple of bytesPerValue, or the last loop step reads
			// past the end of data.
			this.values = new float[( data.length - sensorTypeData.length ) / this.bytesPerValue];
			BYTE_LOOP: for ( int i=sensorTypeData.length; i<data.length; i+=this.bytesPerValue ) {
				final byte[] value = new byte[this.bytesPerValue];
				// リトルエンディアンのバイト列を逆順に並べ替える
				for (int j=0; j<this.bytesPerValue; j++) {
					// Copies the component's bytes in reverse order. For i = 3 and two bytes,
					// value is {data[4], data[3]}, so the big-endian ByteBuffer read treats
					// data[3] as the low byte.
					value[j] = data[this.bytesPerValue+i-j-1];
				}
				int finalValue;
				if ( Integer.SIZE / Byte.SIZE == this.bytesPerValue ) {
					finalValue = ByteBuffer.wrap(value).getInt();
				} else {
					// getShort is sign-extended into the int, so two-byte components are signed
					// just like four-byte ones.
					finalValue = ByteBuffer.wrap(value).getShort();
				}
				switch (sensorTypeData[0]) {
					case 0x02:
						// android.hardware.SensorManager.STANDARD_GRAVITY
						this.type = SensorManager.TYPE_ACCELEROMETER;
						// The index (i - 3) / bytesPerValue counts components from zero. The raw
						// value times scale is in g; it is multiplied by standard gravity and
						// negated, so raw 100 at scale 1e-2 gives -9.80665.
						this.values[(i-sensorTypeData.length) / this.bytesPerValue] = -finalValue * 9.80665f * this.scale;
						break;
					case 0x04:
						this.type = SensorManager.TYPE_GYROSCOPE;
						// Raw times scale is read as degrees and converted to radians. Raw 900 at
						// scale 1e-1 is 90 degrees, about 1.5708.
						this.values[(i-sensorTypeData.length) / this.bytesPerValue] = finalValue * (float) Math.PI / 180 * this.scale;
						break;
					case 0x06:
						this.type = SensorManager.TYPE_MAGNETIC_FIELD;
						this.values[(i-sensorTypeData.length) / this.bytesPerValue] =  finalValue / 10f * this.scale;
						break;
					case 0x08:
						this.type = SensorManager.TYPE_ROTATION_VECTOR;
						this.values[(i-sensorTypeData.length) / this.bytesPerValue] = finalValue * this.scale;
						break;
					case 0x0A:
						this.type = SensorManager.TYPE_LIGHT;
						this.values[(i-sensorTypeData.length) / this.bytesPerValue] = finalValue;
						break;
					case 0x0C:
						this.type = SensorManager.TYPE_LINEAR_ACCELERATION;
						this.values[(i-sensorTypeData.length) / this.bytesPerValue] = finalValue * 9.80665f * this.scale;
						break;
					case 0x0E:
						this.type = SensorManager.TYPE_GRAVITY;
						this.values[(i-sensorTypeData.length) / this.bytesPerValue] = finalValue * 9.80665f * this.scale;
						break;
					default:
						Log.w(this.tag, "Unknown usb sensor hid type.");
						// Unknown kinds skip the accuracy line below, so accuracy stays 0.
						continue BYTE_LOOP;
				}
				// 3 equals SensorManager.SENSOR_DATA_ACCURACY_HIGH.
				this.accuracy = 3;
			}
		}
	}

}
