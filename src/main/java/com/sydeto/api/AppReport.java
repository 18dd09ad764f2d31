package com.sydeto.api;

import com.calbenia.MainApp;
import com.calbenia.plugin.Firebase;

/**
 * Network events of the app, sent to the analytics plugin.
 */
public class AppReport {

    public static void reportNet(String event, String key, String value) {
        if (MainApp.getApp() != null) {
            Firebase.getInstance(MainApp.getApp()).logEvent("app_net", event, key + ":" + value);
        }
    }
}
