/*
 * Detects a vigorous back-and-forth shake from the accelerometer and notifies once on the UI
 * thread. Each sample's magnitude in G is compared with the previous sample, and a change of at
 * least 1.2 G whose sign is opposite to the last counted swing counts as one swing. The tenth
 * swing in a row posts Callback.notifyShake. A gap of more than 500 ms since the last counted
 * swing resets the count. start registers the listener, stop unregisters it, and the callback must
 * be set before a shake can be reported.
 */
package jp.cyrador.moveriolink.usecase.smartphone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import jp.cyrador.moveriolink.utility.LogUtils;
import jp.cyrador.moveriolink.utility.UiThreadUtils;

public class SPShakeNotifyUseCase implements SensorEventListener {
    private SensorManager sensorManager;
    private Callback callback;

    private static final int SHAKE_COUNT = 10;
    private int shakeCount = 0;
    private long preShakeTime = 0;
    private float preAcceleration = 1.0f; // at rest, in G as the samples are
    private static final double GRAVITY = SensorManager.GRAVITY_EARTH;
    private static final double SHAKE_ACCELERATION = 1.2;
    private static final long SHAKE_RESET_TIME = 500;
    private static final int SHAKE_LEFT = -1;
    private static final int SHAKE_STOP = 0;
    private static final int SHAKE_RIGHT = 1;
    /**
     * Holds SHAKE_STOP, SHAKE_LEFT or SHAKE_RIGHT, which is the sign of the last counted magnitude
     * change, not a physical direction.
     */
    private int deviceOrientation = 0;

    public SPShakeNotifyUseCase(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if(null != sensorManager) {
            final Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if(null != accelerometerSensor) {
                sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void stop() {
        if(null != sensorManager) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {

            // Acceleration magnitude in units of G
            float nowAcceleration
                    = (float) (Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + (event.values[2]) * event.values[2]) / GRAVITY);

            float accelerationVariation = nowAcceleration - preAcceleration;
            preAcceleration = nowAcceleration;

            // preShakeTime starts at 0, so the first sample always resets, and any pause over 500
            // ms starts the count over from the stopped state.
            if (System.currentTimeMillis() - preShakeTime > SHAKE_RESET_TIME){
                deviceOrientation = SHAKE_STOP;
                shakeCount = 0;
            }

            // Example: previous 1.0 G and now 2.3 G gives +1.3, so from stopped the state becomes
            // RIGHT with a count of 1. A next sample of 0.9 G gives -1.4, so the state becomes
            // LEFT with a count of 2. Another +1.3 while already RIGHT is ignored.
            switch (deviceOrientation) {
                case SHAKE_STOP:
                    if (accelerationVariation >= SHAKE_ACCELERATION) {
                        deviceOrientation = SHAKE_RIGHT;
                        shakeDetected();
                    } else if (accelerationVariation <= SHAKE_ACCELERATION * -1) {
                        deviceOrientation = SHAKE_LEFT;
                        shakeDetected();
                    }
                    break;
                case SHAKE_LEFT:
                    if (accelerationVariation >= SHAKE_ACCELERATION) {
                        deviceOrientation = SHAKE_RIGHT;
                        shakeDetected();
                    }
                    break;
                case SHAKE_RIGHT:
                    if (accelerationVariation <= SHAKE_ACCELERATION * -1) {
                        deviceOrientation = SHAKE_LEFT;
                        shakeDetected();
                    }
                    break;
            }
        }
    }

    private void shakeDetected() {
        shakeCount++;

        // Equality means only the tenth swing notifies; later swings keep counting without
        // notifying again until a pause resets the count.
        if(shakeCount == SHAKE_COUNT) {
            UiThreadUtils.post(() -> {
                callback.notifyShake();
            });
            LogUtils.d("sensor:ロック");
        }
        // Updated on every counted swing, so the 500 ms reset window runs from the latest swing.
        preShakeTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnSPShakeCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void notifyShake();
    }
}
