/*
 * Base for the tests: before each test it builds a recording GameActivity, after each test it
 * resets the statics that would otherwise carry over, and it gives helpers for expected script
 * lines and today's date.
 */
package com.norsanix.components.libpedometer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The game's part in the tests: an activity that records the script lines it gets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PedometerHost {

    public static class GameActivity extends ExampleHost.GameActivity {

        /**
         * Every line the library sends, in arrival order.
         */
        final List<String> lines = new ArrayList<>();

        @Override
        public void evalString(String js) {
            lines.add(js);
        }
    }

    /**
     * The callback name that pedometer lines go to.
     */
    static final String P = "PedometerServiceCallback";

    GameActivity game;

    @Before
    public void setUpGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    // Statics outlive a test in Robolectric's sandbox, unlike the app and its files.
    @After
    public void resetStatics() {
        PedometerManager.pedometerService = null;
        PedometerManager.feedback = false;
        // Closing clears DBUtils.db, so the next test's CheckThenCreateDB opens that test's own
        // app database.
        DBUtils.closeDB();
    }

    ServiceController<PedometerService> startService() {
        return ExampleHost.startService(game);
    }

    static String js(String callback, String method, String msg) {
        // js(P, "m", "x") gives cc.PedometerServiceCallback.InvokeMethod("m","x"); msg must
        // already be escaped the way the wrapper escapes it.
        return "cc." + callback + ".InvokeMethod(\"" + method + "\",\"" + msg + "\")";
    }

    static String today() {
        // Uses the default time zone, matching the code under test.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

}
