/*
 * Reads the system memory state through ActivityManager; isLowMemory builds on getMemoryInfo and
 * treats a missing service as not low.
 */
package com.calbenia.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Stays null when the activity service is unavailable, so callers of getMemoryInfo must
        // check for null.
        ActivityManager.MemoryInfo mi = null;
        if (am != null) {
            mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
        }
        return mi;
    }

    public static boolean isLowMemory(Context context) {
        ActivityManager.MemoryInfo mi = getMemoryInfo(context);
        return mi != null && mi.lowMemory;
    }
}
