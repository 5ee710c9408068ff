package com.norsanix.components.libpedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Counts a step for each peak of the acceleration's magnitude that rises clearly above gravity and falls back.
public class AccelerometerStepCounter implements SensorEventListener {

    // A peak must rise above this magnitude, in m/s², to start a step.
    static final float PEAK_THRESHOLD = SensorManager.GRAVITY_EARTH + 2.5f;

    // The step ends when the magnitude falls back below this.
    static final float FALL_THRESHOLD = SensorManager.GRAVITY_EARTH + 0.5f;

    // The least time between two steps, from the events' timestamps.
    static final long MIN_STEP_INTERVAL_NS = 250_000_000L;

    int steps;

    boolean inPeak;

    long lastStepTimestamp = -MIN_STEP_INTERVAL_NS;

    AccelerometerStepEventListener listener;

    SensorManager sensorManager;

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void registerListener(AccelerometerStepEventListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) PedometerManagerWrapper.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude > PEAK_THRESHOLD) {
            inPeak = true;
        } else if (inPeak && magnitude < FALL_THRESHOLD) {
            inPeak = false;
            if (event.timestamp - lastStepTimestamp >= MIN_STEP_INTERVAL_NS) {
                lastStepTimestamp = event.timestamp;
                steps++;
                listener.onAccelerometerStepChanged(steps);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
