/*
 * Stores small app-wide values in the private 'office_pref' SharedPreferences file, reached
 * through the application object, so callers pass no Context. Writes use apply, which commits in
 * the background.
 */
package com.sydeto.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbenia.MainApp;

public class OfficePref {
    private static final String PREFS = "office_pref";
    private static final String NEW_USER = "key_new_user";

    private static final String REMAIN_TIME = "key_remain_time";
    private final static String NATIVE_AD_KEY = "key_last_load_native_ad";


    public static void setNativeAdTime(long time) {
        getSharedPreferences().edit().putLong(NATIVE_AD_KEY, time).apply();
    }

    /**
     * 获取nativ广告延时加载的时间
     */
    public static long getNativeAdTime() {
        // Returns 0 when no time has ever been stored.
        return getSharedPreferences().getLong(NATIVE_AD_KEY, 0);
    }


    public static boolean isFirst() {
        // Defaults to true, so a user counts as new until setNotNew is called.
        return getSharedPreferences().getBoolean(NEW_USER, true);
    }

    public static void setNotNew() {
        getSharedPreferences().edit().putBoolean(NEW_USER, false).apply();
    }


    public static long getRemainTime() {
        // -1 means no remaining time has been stored.
        return getSharedPreferences().getLong(REMAIN_TIME, -1);
    }

    public static void setRemainTime(long time) {
        getSharedPreferences().edit().putLong(REMAIN_TIME, time).apply();
    }

    public static void clear() {
        // Erases every key in this file, so isFirst reports true again afterwards.
        getSharedPreferences().edit().clear().apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return MainApp.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

}
