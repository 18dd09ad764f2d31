/*
 * Stand-in for the Facebook SDK's AppEventsLogger, which is not to be had here: the activation goes
 * to the log.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
