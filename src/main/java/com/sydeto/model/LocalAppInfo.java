/*
 * Holds details of one installed app. Two instances are equal when their package names match, and
 * they sort with unselected apps before selected ones.
 */
package com.sydeto.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class LocalAppInfo implements Comparable<LocalAppInfo> {
    public String mAppPackageName;
    public String mAppName;
    public boolean isSelectedApp = false;
    public String mVersionName; //版本名
    public int mVersionCode;//版本号
    public Drawable mAppIcon;


    @Override
    public int compareTo(@NonNull LocalAppInfo appInfo) {
        // Example: sorting [selected A, unselected B] gives [B, A]; two apps with the same
        // selection compare as 0, so a stable sort keeps their order.
        if (isSelectedApp && !appInfo.isSelectedApp) return 1;
        if (!isSelectedApp && appInfo.isSelectedApp) return -1;
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof LocalAppInfo)
            return ((LocalAppInfo) obj).mAppPackageName.equals(this.mAppPackageName);

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes only the package name, matching equals; a null name gives 0.
        return mAppPackageName == null ? 0 : mAppPackageName.hashCode();
    }
}
