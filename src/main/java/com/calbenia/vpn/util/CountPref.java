/*
 * Keeps three persistent counters, usage time, successful connects and errors, in a private shared
 * preferences file reached through the app instance. Each add method reads the current value and
 * writes it back plus one with apply().
 */
package com.calbenia.vpn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbenia.MainApp;

public class CountPref {

    private static final String PREFS = "count_pref";
    private static final String KEY_SUCCESS_COUNT = "key_success_count";
    private static final String KEY_ERROR_COUNT = "key_error_count";
    private static final String KEY_USED_TIME = "key_used_time";

    public static long getUsedTime() {
        // Defaults to 0 until the first addUsedTime call.
        return getSharedPreferences().getLong(KEY_USED_TIME, 0L);
    }

    public static void addUsedTime() {
        // apply() writes to disk asynchronously, but the in-memory value updates at once, so an
        // immediate getUsedTime sees the new count.
        getSharedPreferences().edit().putLong(KEY_USED_TIME, getUsedTime() + 1).apply();
    }

    public static void addConnectCount() {
        getSharedPreferences().edit()
                .putInt(KEY_SUCCESS_COUNT, getConnectCount() + 1)
                .apply();
    }

    public static int getConnectCount() {
        return getSharedPreferences().getInt(KEY_SUCCESS_COUNT, 0);
    }

    public static int getErrorCount() {
        return getSharedPreferences().getInt(KEY_ERROR_COUNT, 0);
    }

    public static void addErrorCount() {
        getSharedPreferences().edit()
                .putInt(KEY_ERROR_COUNT, getErrorCount() + 1)
                .apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return MainApp.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
