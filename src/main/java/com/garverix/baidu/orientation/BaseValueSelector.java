/*
 * Turns accelerometer readings into a screen rotation. resume registers a
 * WindowOrientationListener, which calls onRotationChanged, and that stores the value before
 * passing it to the subclass's onSelect. Call pause to stop the readings.
 */
package com.garverix.baidu.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer through WindowOrientationListener and hands each screen rotation
 * (0..3) to onSelect.
 */
public abstract class BaseValueSelector {
    static boolean DEBUG = false;
    private SensorManager sensorManager;
    private Sensor sensor;
    private int rate;
    private WindowOrientationListener listener;
    private int rotation = 0;

    /**
     * rate is the sensor delay (SensorManager.SENSOR_DELAY_*).
     */
    public BaseValueSelector(Context context, byte rate) {
        this.rate = rate;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new WindowOrientationListener(this);
    }

    public final void resume() {
        // Devices without an accelerometer get no listener and never report a rotation, so
        // getRotation stays 0.
        if (sensor != null) {
            sensorManager.registerListener(listener, sensor, rate);
        }
    }

    public final void pause() {
        sensorManager.unregisterListener(listener);
    }

    final void onRotationChanged(int rotation) {
        // Stored first so that getRotation already returns the new value inside onSelect.
        this.rotation = rotation;
        onSelect(rotation);
    }

    public final int getRotation() {
        return rotation;
    }

    public abstract void onSelect(int rotation);
}
