package com.norsanix.components.libpedometer;

import android.app.Activity;
import android.content.Context;

// Implemented by the game's activity and handed in with PedometerManagerWrapper.init.
public interface AppActivityListener {

    void evalString(String js);

    Activity getApp();

    Class getAppClass();

    Context getAppContext();

}
