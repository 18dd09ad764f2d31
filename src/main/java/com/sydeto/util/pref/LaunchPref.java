package com.sydeto.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbenia.MainApp;

/**
 * The region of the last chosen server and the raw server list the backend last answered.
 */
public class LaunchPref {
    private static final String PREFS = "launch_pref";
    private static final String KEY_REGION_NAME = "key_region_name";
    private static final String KEY_SERVER_DATA = "key_server_data";

    /**
     * The countryId of the last chosen server, "" before any.
     */
    public static String getRegionName() {
        return getSharedPreferences().getString(KEY_REGION_NAME, "");
    }

    public static void setRegionName(String regionName) {
        getSharedPreferences().edit().putString(KEY_REGION_NAME, regionName).apply();
    }

    /**
     * The backend's answer as it came, still encoded; null before the first load.
     */
    public static String getServerData() {
        return getSharedPreferences().getString(KEY_SERVER_DATA, null);
    }

    public static void setServerData(String data) {
        getSharedPreferences().edit().putString(KEY_SERVER_DATA, data).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return MainApp.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
