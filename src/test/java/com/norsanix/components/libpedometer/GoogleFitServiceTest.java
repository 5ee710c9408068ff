/*
 * Checks the Google Fit path against in-memory classes: IsInstalled with Robolectric's package
 * manager, a QuerySteps that fails before access is granted, and one that groups stored points
 * into days within the range.
 */
package com.norsanix.components.libpedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class GoogleFitServiceTest extends PedometerHost {

    @Test
    public void isInstalledAnswersFromThePackageManager() {
        // The test app's own package is always installed.
        assertTrue(PedometerManagerWrapper.IsInstalled(game.getPackageName()));
        assertFalse(PedometerManagerWrapper.IsInstalled("com.example.unknown"));
    }

    @Test
    public void permissionAndQueryStepsFailBeforeTheGrantThenStepsPerDayInTheRangeAreSent() throws Exception {
        // Times are parsed to the hour in the default time zone, as QuerySteps formats days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        DataSet steps = new DataSet(DataType.TYPE_STEP_COUNT_DELTA);
        // Each entry is "date hour=steps"; the 2026-03-03 00 point starts at the range's end and
        // is left out.
        for (String point : new String[]{"2026-03-01 08=100", "2026-03-01 20=50", "2026-03-02 09=70", "2026-03-03 00=9"}) {
            String[] at = point.split("=");
            steps.add(new DataPoint(sdf.parse(at[0]).getTime(), TimeUnit.MILLISECONDS).setField(Field.FIELD_STEPS, Integer.parseInt(at[1])));
        }
        // Inserting needs no grant; only reading checks permissions.
        Fitness.getHistoryClient(game, GoogleFitService.getAccount()).insertData(steps);
        String start = String.valueOf(sdf.parse("2026-03-01 00").getTime());
        String end = String.valueOf(sdf.parse("2026-03-03 00").getTime());

        assertFalse(PedometerManagerWrapper.HasPermissions());
        // This call's failure arrives only after the looper is idled, and it becomes the first
        // line.
        PedometerManagerWrapper.QuerySteps(start, end);
        PedometerManagerWrapper.RequestPermissions();
        assertTrue(PedometerManagerWrapper.HasPermissions());
        PedometerManagerWrapper.QuerySteps(start, end);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.lines.get(0).startsWith("cc.GoogleFitServiceCallback.InvokeMethod(\"queryStepsFail\","));
        // 100 + 50 = 150 for 03-01 and 70 for 03-02; the 9 at the end time is excluded.
        assertEquals(js("GoogleFitServiceCallback", "queryStepsFinish",
                "[{\\\"date\\\":\\\"2026-03-01\\\",\\\"steps\\\":150},{\\\"date\\\":\\\"2026-03-02\\\",\\\"steps\\\":70}]"), game.lines.get(1));
    }

}
