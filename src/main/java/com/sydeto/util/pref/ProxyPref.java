/*
 * Reads and writes proxy settings through ServiceSharedPreferencesManager. These are a flag for
 * whether list data was loaded, a flag for per-app proxying, and a string of package names.
 */
package com.sydeto.util.pref;

import android.content.Context;

import com.sydeto.config.ServiceSharedPreferencesManager;

public class ProxyPref {

    /**
     * These key strings must stay unchanged, or values stored earlier will no longer be found.
     */
    private static String PROXY_KEY = "ok_pref_proxy_key";
    private static String PROXY_LOAD_KEY = "ok_pref_proxy_load_key";
    private static String PROXY_PACKAGE_NAME = "ok_pref_proxy_package_name";


    /**
     * 设置是否加载列表数据过
     *
     * @param context
     * @param hasload
     */
    public static void setHasLoad(Context context, boolean hasload) {
        ServiceSharedPreferencesManager.getInstance(context).setBooleanValue(PROXY_LOAD_KEY, hasload);
    }

    /**
     * 获取是否加载列表数据过
     *
     * @param context
     * @return
     */
    public static boolean isHasLoad(Context context) {
        // Defaults to false, so a fresh install reports that nothing has been loaded.
        return ServiceSharedPreferencesManager.getInstance(context).getBooleanValue(PROXY_LOAD_KEY, false);
    }


    /**
     * 设置启动代理应用的设置
     */

    public static void setProxyApps(Context context, boolean isOn) {
        ServiceSharedPreferencesManager.getInstance(context).setBooleanValue(PROXY_KEY, isOn);

    }

    public static boolean getProxyApps(Context context) {
        // Also false by default, which leaves per-app proxying off until it is set.
        return ServiceSharedPreferencesManager.getInstance(context).getBooleanValue(PROXY_KEY, false);
    }

    public static String getProxyPackageName(Context context) {
        // Returns null when no package names have been saved, so callers must handle that.
        return ServiceSharedPreferencesManager.getInstance(context).getStringValue(PROXY_PACKAGE_NAME, null);
    }

    public static void setProxyPackageName(Context context, String packageNames) {
        // The names are stored as one string; this class neither splits nor checks it.
        ServiceSharedPreferencesManager.getInstance(context).setStringValue(PROXY_PACKAGE_NAME, packageNames);
    }
}
