/*
 * Reads device and package facts; each of its methods catches any Throwable and falls back to a
 * fixed value: an empty device id, version code 0, or channel "default".
 */
package com.calbenia.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class AndroidUtils {

    /**
     * The device id, or "" without the phone permission or a phone, which leaves the cUDID header
     * out.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            // The permission is checked first, so without READ_PHONE_STATE getDeviceId is never
            // called and the result is "".
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String id = telephony == null ? null : telephony.getDeviceId();
                return id == null ? "" : id;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            // Flag 0 asks for the basic package info only; any failure yields 0.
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
            // A missing or null entry gives "default" rather than the text "null"; String.valueOf
            // also turns a non-string value, such as a number, into text.
            if (metaData != null && metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(metaData.get("UMENG_CHANNEL"));
            }
        } catch (Throwable ignored) {
        }
        return "default";
    }
}
