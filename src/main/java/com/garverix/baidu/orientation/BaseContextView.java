/*
 * Listens to the orientation sensor and keeps a throttled heading that subclasses and other code
 * read through getOrientation. The most recently constructed object is published through a static
 * getInstance. register and unregister attach and detach this listener on the system sensor
 * manager, so readings only arrive between those calls.
 */
package com.garverix.baidu.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class BaseContextView implements SensorEventListener {

    /**
     * Each construction overwrites this, so getInstance returns the last object created, or null
     * before any.
     */
    private static BaseContextView instance = null;
    private SensorManager sensorManager = null;

    /**
     * Stays -1 until the first accepted reading, so callers can tell that no heading has arrived
     * yet.
     */
    private float orientation = -1;

    private BaseContextView self = null;

    /**
     * Time of the last accepted reading in milliseconds. Together with the 500 ms check it limits
     * updates to about two per second.
     */
    private long lastUpdateTime = 0;

    public BaseContextView(Context context) {
        self = this;
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        instance = this;
    }

    public static BaseContextView getInstance() {
        return instance;
    }

    public final void unregister() {
        sensorManager.unregisterListener(self);
    }

    /**
     * Uses the orientation sensor at normal delay. Readings then flow into onSensorChanged until
     * unregister is called.
     */
    public final void register() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        int sensorRate = SensorManager.SENSOR_DELAY_NORMAL;
        sensorManager.registerListener(self, sensor, sensorRate);
    }

    public final float getOrientation() {
        return orientation;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        return;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // A reading is stored only when it differs from the stored heading by at least 1
            // degree, is not the exact negation of it, and comes more than 500 ms after the last
            // stored one. For example, with a stored heading of 90, a reading of 90.5 is dropped,
            // while 92 arriving 600 ms later is stored.
            if (Math.abs(event.values[0] - orientation) >= 1
                    && orientation != -event.values[0]) {
                if (System.currentTimeMillis() - lastUpdateTime > 500) {
                    lastUpdateTime = System.currentTimeMillis();
                    orientation = event.values[0];
                }
            }
        }
    }

}
