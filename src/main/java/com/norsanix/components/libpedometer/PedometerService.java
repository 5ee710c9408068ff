package com.norsanix.components.libpedometer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps today's count in todaySteps and persists it in one StepActivity row per date.
 */
public class PedometerService extends Service implements SensorEventListener, AccelerometerStepEventListener {

    static final String TAG = "PedometerService";

    private static final int NOTIFICATION_ID = 100;

    public enum SensorMode {
        None,
        StepCounter,
        StepDetector,
        AccelerometerStepCounter
    }

    /**
     * Loaded from the database in initTodayData and written back by save; it counts steps for
     * todayDate.
     */
    int todaySteps;
    int lastTodaySteps;
    /**
     * A yyyy-MM-dd string that keys the database row. checkThenInitNewDayData compares it with the
     * current date to detect a new day.
     */
    String todayDate;

    BroadcastReceiver broadcastReceiver;

    NotificationCompat.Builder notificationBuilder;

    NotificationManager notificationManager;

    SensorMode sensorMode;

    /**
     * The value -1 marks that no reading has come yet. The first reading only sets the baseline
     * and adds no steps.
     */
    int stepCounterStepsWhenAppFirstCallbacked = -1; // 应用启动后第一次收到计步走的步数

    int stepCounterUsedSteps = 0; // 计步走内部当前使用了的步数

    /**
     * Reset at the start of every sensor event, so it only holds the increase from the latest
     * event.
     */
    int delta = 0;

    AccelerometerStepCounter accelerometerStepCounter;
    Thread accelerometerStepCounterThread;

    /**
     * Callers run save() first, so steps counted before midnight are stored under the old date.
     * Only after that does this reload the new day's row, or use 0 when there is none.
     */
    void checkThenInitNewDayData() {
        String todayStr = getTodayDateString();
        if (!todayStr.equals(todayDate)) {
            initTodayData();
        }
    }

    public PendingIntent getDefalutIntent(int flags){
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

    String getTodayDateString() {
        Date now = new Date(System.currentTimeMillis());
        // A new formatter is built on every call, using the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(now);
    }

    /**
     * Builds the ongoing notification from todaySteps; for example, 523 steps gives header + " :
     * 523 " + body. notificationManager must already be set, because the channel is created
     * through it on Android O and later.
     */
    Notification getUpdateNotification() {
        String channelId = null;
        // 通知渠道的id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "rpg_channel_01";
            CharSequence name = getString(R.string.notification_title);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.enableVibration(false);//不开启震动
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //创建 通知
        String header = getString(R.string.notification_today);
        String body = getString(R.string.notification_steps);
        String text = header + " : " + todaySteps + " " + body;
        Intent intent = new Intent(this, PedometerManagerWrapper.getClassType());
        PendingIntent pendingIntent;
        // From Android 12, a PendingIntent must state whether it is mutable. FLAG_CANCEL_CURRENT
        // replaces any earlier intent with the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // The builder is made once and reused, so later calls only change its text. The channel id
        // passed on the first call stays in use.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        }
        notificationBuilder
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return notificationBuilder.build();
    }

    void initBroadcastReceiver() {
        final IntentFilter filter = new IntentFilter();
        // 屏幕灭屏广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // 屏幕亮屏广播
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // 关机广播
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // 日期修改
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // All four actions are handled the same way: save the current count, then roll over to a
        // new day if the date has changed.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.i(TAG, "receive, action = " + action);
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    save();
                    checkThenInitNewDayData();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    save();
                    checkThenInitNewDayData();
                } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                    save();
                    checkThenInitNewDayData();
                } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    save();
                    checkThenInitNewDayData();
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }

    void initNotification() {
        Log.i(TAG, "initNotification");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs after notificationManager is assigned, because getUpdateNotification needs it.
        startForeground(NOTIFICATION_ID, getUpdateNotification());
    }

    /**
     * Makes sure the database exists, then loads today's row. If more than one row matches, an
     * error is logged and todaySteps keeps its previous value.
     */
    void initTodayData() {
        PedometerManager.CheckThenCreateDB();

        todayDate = getTodayDateString();
        List<StepActivity> list = DBUtils.queryByWhere(StepActivity.class, "date", new String[]{todayDate});
        if (list != null && !list.isEmpty()) {
            if (list.size() == 1) {
                StepActivity step = list.get(0);
                todaySteps = step.steps;
                Log.i(TAG, "initTodayData, todaysteps = " + todaySteps);
            } else {
                Log.e(TAG, "List size should not > 1");
            }
        } else {
            Log.i(TAG, "initTodayData, list is null,");
            todaySteps = 0;
        }
        // Seeds the accelerometer counter so that its absolute totals continue from the stored
        // count instead of from zero.
        if (accelerometerStepCounter != null) {
            accelerometerStepCounter.setSteps(todaySteps);
        }
        // Needs notificationManager, which is why onCreate calls initNotification before this.
        updateNotification();
    }

    @Override
    public void onAccelerometerStepChanged(int stepCount) {
        Log.i(TAG, "onAccelerometerStepChanged -> stepCount = " + stepCount);

        // The accelerometer counter reports a running total that was seeded with todaySteps, so
        // the value replaces the count instead of being added to it.
        todaySteps = stepCount;
        updateNotification();

        save();
        checkThenInitNewDayData();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.i(TAG, "onAccuracyChanged -> sensor = " + sensor + ", accuracy = " + accuracy);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // Code "100" is sent before the app check and "101" only after setup succeeds, so the
        // script side can tell whether the service finished starting.
        PedometerManagerWrapper.InvokeJsMethod("serviceCreateFinish", "100");
        if (PedometerManagerWrapper.getApp() == null) {
            stopSelf();
            return;
        }
        initNotification();
        initTodayData();
        initBroadcastReceiver();
        // Publishes this instance so PedometerManager can call the start and stop methods on it.
        PedometerManager.pedometerService = this;
        PedometerManagerWrapper.InvokeJsMethod("serviceCreateFinish", "101");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Mirrors the early exit in onCreate, where no notification, receiver or sensor was set
        // up.
        if (PedometerManagerWrapper.getApp() == null) {
            super.onDestroy();
            return;
        }
        PedometerManagerWrapper.InvokeJsMethod("serviceToDestroy", "-100");

        // 先释放资源再终止服务。
        stopForeground(true);

        DBUtils.closeDB();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        // 停止加速计
        if (accelerometerStepCounter != null) {
            accelerometerStepCounter.unregisterListener();
        }

        // 停止计步走
        SensorManager sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        // Removes this listener from every sensor, whatever the current mode.
        sensorManager.unregisterListener(this);

        PedometerManager.pedometerService = null;

        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Log.i(TAG, "onSensorChanged -> sensorEvent = " + sensorEvent.values[0]);

        delta = 0;
        if (sensorMode == SensorMode.StepCounter) {
            // The step counter reports a running total. For example, a first reading of 10000 sets
            // the baseline; 10012 then gives valueSteps 12 and delta 12; 10015 gives delta 3,
            // because 12 steps are already used.
            if (stepCounterStepsWhenAppFirstCallbacked == -1) {
                stepCounterStepsWhenAppFirstCallbacked = (int)sensorEvent.values[0];
            } else {
                int endSteps = (int)sensorEvent.values[0];
                int valueSteps = endSteps - stepCounterStepsWhenAppFirstCallbacked;
                delta = valueSteps - stepCounterUsedSteps;
                stepCounterUsedSteps += delta;
            }
        } else if (sensorMode == SensorMode.StepDetector) {
            // The step detector reports 1.0 for each detected step.
            delta = (int)sensorEvent.values[0];
        }

        // Also covers AccelerometerStepCounter and None, where delta stays 0. If the counter
        // drops, stepCounterUsedSteps has already been lowered above, but todaySteps is left
        // unchanged.
        if (delta < 1) {
            delta = 0;
            return;
        }

        // The order matters: count first, then notify, then save under the current date, and only
        // then check for a new day.
        todaySteps += delta;
        updateNotification();

        save();
        checkThenInitNewDayData();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand, flag = " + flags + " startId = " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Updates the single row for todayDate, or inserts one if there is none. When several rows
     * match, nothing is written.
     */
    void save() {
        List<StepActivity> list = DBUtils.queryByWhere(StepActivity.class, "date", new String[]{todayDate});
        if (list != null && !list.isEmpty()) {
            if (list.size() == 1) {
                StepActivity step = list.get(0);
                step.steps = todaySteps;
                Log.i(TAG, "update step = " + step);
                DBUtils.update(step);
            }
        } else {
            StepActivity step = new StepActivity();
            step.date = todayDate;
            step.steps = todaySteps;
            Log.i(TAG, "list is null, insert step = " + step);
            DBUtils.insert(step);
        }
    }

    /**
     * Reuses any existing counter and seeds it with todaySteps. Step sensors that are still
     * registered now give delta 0, because sensorMode no longer matches.
     */
    public void startAccelerometerStepCounter() {
        sensorMode = SensorMode.AccelerometerStepCounter;
        if (accelerometerStepCounter == null) {
            accelerometerStepCounter = new AccelerometerStepCounter();
        }
        accelerometerStepCounter.setSteps(todaySteps);
        accelerometerStepCounter.registerListener(this);
    }

    /**
     * Chooses the first available source in this order: step counter, step detector,
     * accelerometer. When none exists, the mode is set to None and nothing is registered.
     */
    public void startPedometer() {
        SensorManager sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        Sensor mStepCount = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (mStepCount != null) {
            startStepCounter();
            return;
        }

        Sensor mStepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (mStepDetector != null) {
            startStepDetector();
            return;
        }

        Sensor mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mAccelerometer != null) {
            startAccelerometerStepCounter();
            return;
        }
        sensorMode = SensorMode.None;
    }

    void startStepCounter() {
        sensorMode = SensorMode.StepCounter;
        SensorManager sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        Sensor mStepCount = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // Unregistering first prevents double registration when this is called again. It also
        // drops the step detector listener when switching sources.
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this, mStepCount, SensorManager.SENSOR_DELAY_NORMAL);
    }

    void startStepDetector() {
        sensorMode = SensorMode.StepDetector;
        SensorManager sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        Sensor mStepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this, mStepDetector, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopAccelerometerStepCounter() {
        // Setting None also makes any step sensor events that still arrive count as zero.
        sensorMode = SensorMode.None;
        if (accelerometerStepCounter != null) {
            accelerometerStepCounter.unregisterListener();
            accelerometerStepCounter = null;
        }
    }

    void updateNotification() {
        Notification notification = getUpdateNotification();
        notificationManager.notify(NOTIFICATION_ID, notification);

        // When feedback is on, a one-element JSON list with today's date and count is sent. The
        // date comes from the clock, not from todayDate, so around midnight it can differ from the
        // row being saved.
        if (PedometerManager.feedback) {
            List<StepActivity> list = new ArrayList<>();
            StepActivity step = new StepActivity();
            step.date = getTodayDateString();
            step.steps = todaySteps;
            list.add(step);

            Gson gson = new Gson();
            String json = gson.toJson(list);

            // Script callbacks are sent only when isStartedFromUnity is set; the notification is
            // posted in either case.
            if (PedometerManager.isStartedFromUnity) {
                PedometerManagerWrapper.InvokeJsMethod("updateAccelerometerPedometerDataFinish", json);
            }
        } else {
            if (PedometerManager.isStartedFromUnity) {
                PedometerManagerWrapper.InvokeJsMethod("updatePedometerDataFinish", "");
            }
        }
    }

}
