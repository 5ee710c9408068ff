/*
 * Static bridge between the native step-counting code and a script layer hosted by an activity. It
 * keeps one AppActivityListener, set by init, and forwards control calls to PedometerManager and
 * GoogleFitService. Results go back as script call strings, built here and run through the
 * listener's evalString. Until init runs, every callback is dropped and every getter returns null,
 * so init must come before the service or any callback is used.
 */
package com.norsanix.components.libpedometer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.apache.commons.text.StringEscapeUtils;

public class PedometerManagerWrapper {

    /**
     * Only init sets this field. Each Invoke*Method and getter checks it for null before use.
     */
    private static AppActivityListener appActivity;

    public static boolean HasPermissions() {
        return GoogleFitService.HasPermissions();
    }

    public static void InvokeFitbitMethod(String method, String msg) {
        if (appActivity != null) {
            // Only msg is JSON-escaped, so quotes, backslashes and newlines in it cannot end the
            // string literal; for example a"b becomes a\"b. The method name is inserted as given.
            String js = "cc.FitbitServiceCallback.InvokeMethod(\"" + method + "\",\"" + StringEscapeUtils.escapeJson(msg) + "\")";
            Log.d("PedometerService", "InfoToJs js = " + js);
            appActivity.evalString(js);
        }
    }

    public static void InvokeGoogleFitMethod(String method, String msg) {
        if (appActivity != null) {
            String js = "cc.GoogleFitServiceCallback.InvokeMethod(\"" + method + "\",\"" + StringEscapeUtils.escapeJson(msg) + "\")";
            Log.d("PedometerService", "InfoToJs js = " + js);
            appActivity.evalString(js);
        }
    }

    public static void InvokeJsMethod(String method, String msg) {
        if (appActivity != null) {
            String js = "cc.PedometerServiceCallback.InvokeMethod(\"" + method + "\",\"" + StringEscapeUtils.escapeJson(msg) + "\")";
            Log.d("PedometerService", "InfoToJs js = " + js);
            appActivity.evalString(js);
        }
    }

    public static boolean IsInstalled(String packageName) {
        return GoogleFitService.IsInstalled(packageName);
    }

    /**
     * A null URI is ignored. Otherwise the full URI string goes to the script side as
     * "authFitbitFinish".
     */
    private static void OnAuthCallback(Uri uri) {
        if (uri != null) {
            InvokeFitbitMethod("authFitbitFinish", uri.toString());
        }
    }

    public static void QuerySteps(String startTime, String endTime) {
        // Long.parseLong throws NumberFormatException when either string is empty or not a plain
        // integer.
        GoogleFitService.QuerySteps(Long.parseLong(startTime), Long.parseLong(endTime));
    }

    public static void RequestPermissions() {
        GoogleFitService.RequestPermissions();
    }

    public static void getActivitiesBetween(String startTime, String endTime) {
        PedometerManager.getActivitiesBetween(startTime, endTime);
    }

    public static void getActivitiesBetween(float startTime, float endTime) {
        // A float keeps only 24 significant bits, so values above 16,777,216 may already be
        // rounded before the cast to long truncates them.
        PedometerManager.getActivitiesBetween((long)startTime, (long)endTime);
    }

    public static Activity getApp() {
        if (appActivity != null) {
            return appActivity.getApp();
        }
        return null;
    }

    public static Class getClassType() {
        if (appActivity != null) {
            return appActivity.getAppClass();
        }
        return null;
    }

    public static Context getContext() {
        if (appActivity != null) {
            return appActivity.getAppContext();
        }
        return null;
    }

    /**
     * PedometerService.onCreate stops itself when getApp returns null, so this must run before the
     * service is started.
     */
    public static void init(AppActivityListener appActivityListener) {
        appActivity = appActivityListener;
    }

    public static void onNewIntent(Uri uri) {
        OnAuthCallback(uri);
    }

    public static void startAccelerometerStepCounter() {
        PedometerManager.startAccelerometerStepCounter();
    }

    public static void startPedometer() {
        PedometerManager.startPedometer();
    }

    public static void startService() {
        PedometerManager.startService();
    }

    public static void stopAccelerometerStepCounter() {
        PedometerManager.stopAccelerometerStepCounter();
    }

    public static void stopPedometer() {
        PedometerManager.stopPedometer();
    }

    public static void stopService() {
        PedometerManager.stopService();
    }

}
