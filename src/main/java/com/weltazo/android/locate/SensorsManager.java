/*
 * Registers a single accelerometer listener at game rate with the system sensor service between
 * startListening and stopListening. It passes each reading, together with the event timestamp, to
 * the receiver given at construction.
 */
package com.weltazo.android.locate;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorsManager {

    private SensorManager mSensorManager;
    /**
     * Holds a copy of the latest values, so the receiver's array does not depend on the event
     * object.
     */
    private float[] accelerometerVals;
    private SensorsUpdateReciever updater;

    public SensorsManager(Context context, SensorsUpdateReciever listener) {
        updater = listener;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startListening() {
        // Calling this again without stopListening registers the same listener again.
        mSensorManager.registerListener(mGravListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopListening() {
        mSensorManager.unregisterListener(mGravListener);
    }

    private final SensorEventListener mGravListener = new AccelerometerSensor();

    private class AccelerometerSensor implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                //Gives the accelerometer readings
                accelerometerVals = sensorEvent.values.clone();
            }


            // Runs for every event received; only the accelerometer is registered, so the values
            // are current.
            updater.onSensorsUpdate(accelerometerVals, sensorEvent.timestamp);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    }

    /**
     * Receives accelerometer values and nanosecond event timestamps; StepDetector implements it.
     */
    public interface SensorsUpdateReciever {

        public void onSensorsUpdate(float[] acceleration, long timeStamp);

    }

}
