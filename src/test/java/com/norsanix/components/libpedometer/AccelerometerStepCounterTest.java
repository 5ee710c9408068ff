/*
 * Feeds made-up accelerometer readings through Robolectric's sensor manager into the started
 * PedometerService, then checks the step total and the script lines. walk makes each step a peak
 * followed by a fall, so each pair crosses both thresholds of AccelerometerStepCounter once; the
 * spacing decides whether the least step interval lets a step count.
 */
package com.norsanix.components.libpedometer;

import static com.norsanix.components.libpedometer.ExampleHost.addSensor;
import static com.norsanix.components.libpedometer.ExampleHost.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Test;

public class AccelerometerStepCounterTest extends PedometerHost {

    // Each step: a peak of 14 m/s² at t, back to gravity 100 ms later.
    void walk(Sensor accelerometer, long startMs, int steps, long stepMs) {
        // The loop runs steps times: for example, walk(…, 1000, 4, 500) sends peaks at 1000, 1500,
        // 2000 and 2500 ms.
        for (long t = startMs; t < startMs + steps * stepMs; t += stepMs) {
            // The magnitude is sqrt(9 + 187.69) ≈ 14.02, above 9.81 + 2.5 ≈ 12.31; the next value,
            // 9.8, is below ≈ 10.31.
            send(accelerometer, t * 1_000_000L, 0f, 3f, 13.7f);
            send(accelerometer, (t + 100) * 1_000_000L, 0f, 0f, 9.8f);
        }
    }

    @Test
    public void stillSamplesAddNoneAndEachClearPeakAddsAStep() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        startService();
        PedometerManagerWrapper.startAccelerometerStepCounter();
        int lines = game.lines.size();
        for (int i = 0; i < 50; i++) {
            // The magnitudes are about 9.81 and 10.11, never above the peak threshold, so no step
            // is counted and no line is sent.
            send(accelerometer, i * 20_000_000L, 0.1f, 0.2f, 9.81f + (i % 2) * 0.3f);
        }
        assertEquals(lines, game.lines.size());
        walk(accelerometer, 1000, 4, 500);
        // The falls come at 3100 and 3220 ms, only 120 ms apart, so the second falls inside the
        // 250 ms interval; 4 + 1 makes 5.
        walk(accelerometer, 3000, 2, 120); // a jolt within the least interval counts once
        assertEquals(5, PedometerManager.pedometerService.todaySteps);
        assertEquals(js(P, "updateAccelerometerPedometerDataFinish",
                "[{\\\"date\\\":\\\"" + today() + "\\\",\\\"steps\\\":5}]"), game.lines.get(game.lines.size() - 1));
        PedometerManagerWrapper.stopAccelerometerStepCounter();
        // After stopping, the peaks reach no counter, so the total stays at 5.
        walk(accelerometer, 5000, 2, 500);
        assertEquals(5, PedometerManager.pedometerService.todaySteps);
    }

    @Test
    public void startPedometerWithOnlyAnAccelerometerCountsThroughIt() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        startService();
        PedometerManagerWrapper.startPedometer();
        walk(accelerometer, 1000, 3, 500);
        assertEquals(3, PedometerManager.pedometerService.todaySteps);
        PedometerManager.pedometerService.todayDate = "2026-01-01"; // midnight; today's row holds 3
        walk(accelerometer, 3000, 2, 500);
        assertEquals(4, PedometerManager.pedometerService.todaySteps);
        // This path reports with updatePedometerDataFinish and an empty message.
        assertTrue(game.lines.contains(js(P, "updatePedometerDataFinish", "")));
    }

}
