/*
 * Receives the new running step total each time AccelerometerStepCounter counts a step.
 */
package com.norsanix.components.libpedometer;

public interface AccelerometerStepEventListener {

    void onAccelerometerStepChanged(int stepCount);

}
