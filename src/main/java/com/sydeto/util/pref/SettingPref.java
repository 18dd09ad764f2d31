/*
 * Stores the DNS forwarding switch through ServiceSharedPreferencesManager, with off as the
 * default.
 */
package com.sydeto.util.pref;

import android.content.Context;

import com.sydeto.config.ServiceSharedPreferencesManager;

public class SettingPref {

    private static String DNS_KEY = "ok_setting_dns";

    public static boolean isDNSForwarding(Context context) {
        return ServiceSharedPreferencesManager.getInstance(getContext(context)).getBooleanValue(DNS_KEY, false);
    }

    public static void setDNSForwarding(Context context,boolean isOn) {
        ServiceSharedPreferencesManager.getInstance(getContext(context)).setBooleanValue(DNS_KEY, isOn);
    }


    /**
     * Returns the given context unchanged; both accessors route through it.
     */
    private static Context getContext(Context context){
        return context;
    }

}
