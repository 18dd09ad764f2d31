/*
 * Stand-in for the analytics plugin (com.calbenia.plugin.Firebase), which is not to be had here.
 * Events are written to the log;
 * nothing is sent anywhere.
 */
package com.calbenia.plugin;

import android.content.Context;
import android.util.Log;

public class Firebase {
    private static Firebase instance;

    public static synchronized Firebase getInstance(Context context) {
        if (instance == null) {
            instance = new Firebase();
        }
        return instance;
    }

    public void logEvent(String category, String action) {
        logEvent(category, action, null);
    }

    public void logEvent(String category, String action, String label) {
        String event = label == null ? category + "/" + action : category + "/" + action + "/" + label;
        Log.i("Firebase", event);
    }
}
