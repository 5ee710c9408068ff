/*
 * Static entry points that the game reaches through PedometerManagerWrapper. It opens the step
 * database on demand, sends the stored days of a time range to the script as JSON, and asks
 * Android to start or stop PedometerService. The counting calls act only once pedometerService is
 * set, so before the service exists they are skipped without any error.
 */
package com.norsanix.components.libpedometer;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PedometerManager {

    // Set by the service once it is set up, cleared on destroy.
    static PedometerService pedometerService;

    // When set, each step sends today's data to the script (updateAccelerometerPedometerDataFinish).
    static boolean feedback;

    // Set when the game starts the service.
    static boolean isStartedFromUnity;

    /**
     * Opens the database only once; later calls reuse DBUtils.db until closeDB clears it.
     */
    public static void CheckThenCreateDB() {
        if (DBUtils.db == null) {
            DBUtils.createDB(PedometerManagerWrapper.getContext());
        }
    }

    /**
     * The script passes times as strings of milliseconds; text that is not a number throws
     * NumberFormatException.
     */
    public static void getActivitiesBetween(String startTime, String endTime) {
        getActivitiesBetween(Long.parseLong(startTime), Long.parseLong(endTime));
    }

    public static void getActivitiesBetween(long startTime, long endTime) {
        CheckThenCreateDB();
        // Both ends are cut to their local day, so a range from 12:00 one day to 12:00 the next
        // covers both whole days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        List<StepActivity> list = DBUtils.queryBetween(sdf.format(new Date(startTime)), sdf.format(new Date(endTime)));
        // An empty range sends "[]"; id is transient, so each entry carries only date and steps.
        PedometerManagerWrapper.InvokeJsMethod("getActivitiesBetweenFinish", new Gson().toJson(list));
    }

    public static void startAccelerometerStepCounter() {
        if (pedometerService != null) {
            // feedback is set only while the service exists, so a call made earlier leaves it off.
            feedback = true;
            pedometerService.startAccelerometerStepCounter();
        }
    }

    public static void startPedometer() {
        if (pedometerService != null) {
            pedometerService.startPedometer();
        }
    }

    public static void startService() {
        // The flag is set even though the service itself is only created later.
        isStartedFromUnity = true;
        Context context = PedometerManagerWrapper.getContext();
        // This only asks Android to start the service; pedometerService stays null until the
        // service has been created.
        context.startService(new Intent(context, PedometerService.class));
    }

    public static void stopAccelerometerStepCounter() {
        feedback = false;
        if (pedometerService != null) {
            pedometerService.stopAccelerometerStepCounter();
        }
    }

    public static void stopPedometer() {
        feedback = false;
        if (pedometerService != null) {
            // unregisterListener with only the listener removes it from every sensor it was
            // registered on, whether step counter or step detector.
            SensorManager sensorManager = (SensorManager) pedometerService.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(pedometerService);
            pedometerService.stopAccelerometerStepCounter();
        }
    }

    public static void stopService() {
        Context context = PedometerManagerWrapper.getContext();
        // pedometerService is not cleared here; the tests show that destroying the service clears
        // it.
        context.stopService(new Intent(context, PedometerService.class));
    }

}
