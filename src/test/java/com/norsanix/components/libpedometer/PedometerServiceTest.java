/*
 * Drives PedometerService through its entry points and Robolectric sensors, then checks what it
 * stores, shows and sends: the foreground notification, counting from a step counter or a step
 * detector, stopping, the date-change broadcast and the ranged history query. stored reads a day's
 * row straight through DBUtils, so the assertions see what was saved and not only the in-memory
 * todaySteps.
 */
package com.norsanix.components.libpedometer;

import static java.util.Arrays.asList;
import static com.norsanix.components.libpedometer.ExampleHost.addSensor;
import static com.norsanix.components.libpedometer.ExampleHost.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;

public class PedometerServiceTest extends PedometerHost {

    static int stored(String date) {
        // get(0) throws when the date has no row, so a missing save fails the test.
        return DBUtils.queryByWhere(StepActivity.class, "date", new String[]{date}).get(0).steps;
    }

    @Test
    public void startsInForegroundAndStops() {
        ServiceController<PedometerService> service = startService();
        // Right after creation the foreground notification shows a total of 0.
        assertEquals("Today : 0 steps", shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText());
        PedometerManagerWrapper.stopService();
        // stopService only records the stop request in Robolectric, so the test destroys the
        // service itself next.
        assertEquals(PedometerService.class.getName(),
                shadowOf(game.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The lines arrive in this order, from creation through destruction.
        assertEquals(asList(js(P, "serviceCreateFinish", "100"), js(P, "updatePedometerDataFinish", ""),
                js(P, "serviceCreateFinish", "101"), js(P, "serviceToDestroy", "-100")), game.lines);
        // Destroying the service clears the static reference.
        assertNull(PedometerManager.pedometerService);
    }

    @Test
    public void stepCounterCountsFromItsFirstReading() {
        Sensor counter = addSensor(Sensor.TYPE_STEP_COUNTER);
        startService();
        PedometerManagerWrapper.startPedometer();
        // 5000 is the baseline, so 5045 - 5000 gives 45 steps.
        send(counter, 1, 5000);
        send(counter, 2, 5030);
        send(counter, 3, 5045);
        assertEquals(45, stored(today()));
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is updated with the same total that was stored.
        assertEquals("Today : 45 steps", shadowOf(manager.getActiveNotifications()[0].getNotification()).getContentText());
        assertEquals(js(P, "updatePedometerDataFinish", ""), game.lines.get(game.lines.size() - 1));
    }

    @Test
    public void stepDetectorCountsUntilStopPedometerAndARestartGoesOnFromTheStoredTotal() {
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        ServiceController<PedometerService> service = startService();
        PedometerManagerWrapper.startPedometer();
        // Each detector event adds one step.
        send(detector, 1, 1);
        send(detector, 2, 1);
        PedometerManagerWrapper.stopPedometer();
        // After stopPedometer this event reaches no listener, so the total stays at 2.
        send(detector, 3, 1);
        assertEquals(2, stored(today()));
        // The service has left every sensor.
        assertTrue(shadowOf(ExampleHost.sensorManager()).getListeners().isEmpty());
        // The service keeps running; only the counting has stopped.
        assertNotNull(PedometerManager.pedometerService);
        service.destroy();
        // A new service starts today's total from the stored row, here 2.
        assertEquals(2, startService().get().todaySteps);
    }

    @Test
    public void dateChangeSavesTheDayAndStartsTheNewOneFromItsOwnRow() {
        PedometerService service = startService().get();
        service.todayDate = "2026-01-01";
        service.todaySteps = 7;
        // The date-change broadcast is handled only once the main looper is idled.
        game.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The old day's 7 steps are saved under its own date.
        assertEquals(7, stored("2026-01-01"));
        assertEquals(today(), service.todayDate);
        // Today has no row yet, so the new day starts at 0.
        assertEquals(0, service.todaySteps);
    }

    @Test
    public void historySendsTheDaysInItsRangeInDateOrder() throws Exception {
        PedometerManager.CheckThenCreateDB();
        // The dates are inserted out of order, and steps is the day of the month:
        // "2026-03-03".substring(8) is "03", which gives 3.
        for (String date : new String[]{"2026-03-03", "2026-03-01", "2026-02-28", "2026-03-02"}) {
            StepActivity step = new StepActivity();
            step.date = date;
            step.steps = Integer.parseInt(date.substring(8));
            DBUtils.insert(step);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Noon to noon still covers the whole days 03-01 and 03-02; 02-28 and 03-03 fall outside
        // the range.
        PedometerManagerWrapper.getActivitiesBetween(sdf.parse("2026-03-01 12:00").getTime(), sdf.parse("2026-03-02 12:00").getTime());
        assertEquals(asList(js(P, "getActivitiesBetweenFinish",
                "[{\\\"date\\\":\\\"2026-03-01\\\",\\\"steps\\\":1},{\\\"date\\\":\\\"2026-03-02\\\",\\\"steps\\\":2}]")), game.lines);
    }

}
