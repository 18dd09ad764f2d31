package com.calbenia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AndroidUtils {

    /**
     * The app asks for no phone permission, so there is no IMEI to read: an empty answer leaves the
     * cUDID header out.
     */
    public static String getImei(Context context) {
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * The UMENG_CHANNEL meta-data of the application, "default" when there is none.
     */
    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(metaData.get("UMENG_CHANNEL"));
            }
        } catch (Throwable ignored) {
        }
        return "default";
    }
}
