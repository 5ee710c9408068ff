/*
 * Runs the game-side flow under Robolectric and prints what the script would receive. GameActivity
 * plays the game's activity: it hands itself to PedometerManagerWrapper.init and prints each
 * script line. The static helpers are shared by the other tests: startService requests the service
 * as the game does and then has Robolectric create it, while addSensor and send install sensors
 * and deliver readings. run goes through a sign-in redirect, step counter readings, a history
 * query, and then Google Fit permissions and a query.
 */
package com.norsanix.components.libpedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

// The example (mvn -q test -Dtest=ExampleHost): the game app's part on a phone with a step counter.
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static class GameActivity extends Activity implements AppActivityListener {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // init must come first: the wrapper test shows that lines sent without a listener are
            // dropped.
            PedometerManagerWrapper.init(this);
            // getData is null when the activity was not opened by a link, and a null redirect
            // sends nothing.
            PedometerManagerWrapper.onNewIntent(getIntent().getData());
        }

        @Override
        public void evalString(String js) {
            // Only prints; PedometerHost's subclass records the lines instead.
            System.out.println(js);
        }

        @Override
        public Activity getApp() {
            return this;
        }

        @Override
        public Class getAppClass() {
            return getClass();
        }

        @Override
        public Context getAppContext() {
            return getApplicationContext();
        }
    }

    // The game's startService, then Android's part: creating the started service.
    static ServiceController<PedometerService> startService(Activity game) {
        PedometerManagerWrapper.startService();
        // getNextStartedService takes the intent that the game's request queued, and create() runs
        // the service's onCreate; without this step Robolectric never creates the service.
        return Robolectric.buildService(PedometerService.class, shadowOf(game.getApplication()).getNextStartedService()).create();
    }

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // After it is added, the shadow sensor manager returns this sensor as the default for its
        // type.
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    static void send(Sensor sensor, long timestampNs, float... values) {
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(timestampNs).build());
    }

    @Test
    public void run() {
        Intent signIn = new Intent(Intent.ACTION_VIEW, Uri.parse("game://fitbit?code=example"));
        // setup() runs the activity through create, start and resume, so onCreate sees the fitbit
        // link.
        Activity game = Robolectric.buildActivity(GameActivity.class, signIn).setup().get();
        Sensor stepCounter = addSensor(Sensor.TYPE_STEP_COUNTER);
        startService(game);
        PedometerManagerWrapper.startPedometer();
        for (int reading : new int[]{1200, 1210, 1225}) {
            // The step counter counts from its first reading, so 1200 to 1225 stores 25 steps for
            // today.
            send(stepCounter, reading, reading);
        }
        long now = System.currentTimeMillis();
        // The same start and end covers only today's row.
        PedometerManagerWrapper.getActivitiesBetween(String.valueOf(now), String.valueOf(now));

        System.out.println("HasPermissions: " + PedometerManagerWrapper.HasPermissions());
        // Here the request grants access at once, so the second check prints true.
        PedometerManagerWrapper.RequestPermissions();
        System.out.println("HasPermissions: " + PedometerManagerWrapper.HasPermissions());
        PedometerManagerWrapper.QuerySteps(String.valueOf(now - 86_400_000L), String.valueOf(now));
        // The query's success or failure listeners run only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
