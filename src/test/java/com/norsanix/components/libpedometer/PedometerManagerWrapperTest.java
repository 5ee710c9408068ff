/*
 * Checks that script lines are JSON-escaped, reach the game only after init with a listener, and
 * that only a non-null redirect is forwarded to the Fitbit callback.
 */
package com.norsanix.components.libpedometer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;

public class PedometerManagerWrapperTest extends PedometerHost {

    @Test
    public void callbacksReachScriptJsonEscapedOnlyAfterInitAndFitbitRedirectsOnlyWithAUri() {
        PedometerManagerWrapper.init(null);
        PedometerManagerWrapper.InvokeJsMethod("m", "dropped");
        PedometerManagerWrapper.init(game);
        PedometerManagerWrapper.InvokeJsMethod("m", "say \"hi\"\n");
        PedometerManagerWrapper.onNewIntent(null);
        PedometerManagerWrapper.onNewIntent(Uri.parse("game://fitbit?code=abc"));
        // The quotes come out as \", the newline as \n and the link's slashes as \/; the line sent
        // before init is missing.
        assertEquals(asList(js("PedometerServiceCallback", "m", "say \\\"hi\\\"\\n"),
                js("FitbitServiceCallback", "authFitbitFinish", "game:\\/\\/fitbit?code=abc")), game.lines);
    }

}
