/*
 * Reads step counts from Google Fit, asking only for read access to the step count delta type.
 * Each method takes its context or activity from PedometerManagerWrapper. getAccount binds the
 * sign-in account to FITNESS_OPTIONS, so HasPermissions, RequestPermissions and QuerySteps all
 * check or ask for the same access. QuerySteps is asynchronous: its day totals or its failure
 * message reach the script later through PedometerManagerWrapper.InvokeGoogleFitMethod, not as a
 * return value.
 */
package com.norsanix.components.libpedometer;

import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class GoogleFitService {

    /**
     * GoogleSignIn.requestPermissions starts the consent screen for a result, and the result comes
     * back to the activity with this code.
     */
    static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 1;

    static final FitnessOptions FITNESS_OPTIONS = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .build();

    static GoogleSignInAccount getAccount() {
        return GoogleSignIn.getAccountForExtension(PedometerManagerWrapper.getContext(), FITNESS_OPTIONS);
    }

    public static boolean HasPermissions() {
        return GoogleSignIn.hasPermissions(getAccount(), FITNESS_OPTIONS);
    }

    /**
     * Asks the package manager for the package; NameNotFoundException means it is not installed,
     * and the method then returns false.
     */
    public static boolean IsInstalled(String packageName) {
        try {
            PedometerManagerWrapper.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Sends Google Fit's steps per local yyyy-MM-dd day from startTime to endTime (milliseconds).
    public static void QuerySteps(long startTime, long endTime) {
        // The range stays in milliseconds, the same unit as startTime and endTime.
        DataReadRequest request = new DataReadRequest.Builder()
                .read(DataType.TYPE_STEP_COUNT_DELTA)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
        Fitness.getHistoryClient(PedometerManagerWrapper.getContext(), getAccount())
                .readData(request)
                .addOnSuccessListener(response -> {
                    // SimpleDateFormat uses the device's default time zone, so the days are local
                    // days.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // A TreeMap keeps the days sorted by key, and yyyy-MM-dd keys sort in date
                    // order, so the JSON lists the oldest day first.
                    Map<String, StepActivity> days = new TreeMap<>();
                    for (DataPoint point : response.getDataSet(DataType.TYPE_STEP_COUNT_DELTA).getDataPoints()) {
                        // A point is filed under the day its start time falls on, even if the
                        // point runs past midnight.
                        String date = sdf.format(new Date(point.getStartTime(TimeUnit.MILLISECONDS)));
                        // computeIfAbsent makes one StepActivity per date with steps starting at
                        // 0, so points on the same day add up: 100 at 08:00 and 50 at 20:00 give
                        // 150.
                        StepActivity day = days.computeIfAbsent(date, key -> new StepActivity());
                        day.date = date;
                        day.steps += point.getValue(Field.FIELD_STEPS).asInt();
                    }
                    // id is transient, so each JSON entry holds only date and steps; a range with
                    // no points sends "[]".
                    PedometerManagerWrapper.InvokeGoogleFitMethod("queryStepsFinish", new Gson().toJson(new ArrayList<>(days.values())));
                })
                .addOnFailureListener(e -> PedometerManagerWrapper.InvokeGoogleFitMethod("queryStepsFail", e.getMessage()));
    }

    public static void RequestPermissions() {
        // The consent flow is started from the game's activity.
        GoogleSignIn.requestPermissions(PedometerManagerWrapper.getApp(), GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                getAccount(), FITNESS_OPTIONS);
    }

}
