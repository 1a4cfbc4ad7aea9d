package com.epson.moverio.hardware.sensor;

/**
 * Receives the glasses' sensor reports that {@link SensorManager#open} registered it for.
 */
public interface SensorDataListener {
    void onSensorDataChanged(SensorData data);
}
