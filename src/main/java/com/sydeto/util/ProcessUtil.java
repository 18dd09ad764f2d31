/*
 * Tells which Android process the code is running in. It finds the current pid among the running
 * app processes and compares that process name with the package name. isMainProcess expects the
 * bare package name, and isServiceProcess expects the package name with a ':service' suffix.
 */
package com.sydeto.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Android 进程相关工具类
 */

public class ProcessUtil {


    /**
     * Falls back to the package name when no running process matches the pid, so a miss counts as
     * the main process. Any failure, including a null process list, is rethrown as a checked
     * Exception.
     */
    private static String getCurProcessName(Context context) throws Exception {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return context.getPackageName();
        } catch (Throwable tr) {
            throw new Exception(tr);
        }
    }

    /**
     * 判断当前进程是否是UI进程
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static boolean isMainProcess(Context context) throws Exception {
        return TextUtils.equals(context.getPackageName(), getCurProcessName(context));
    }


    /**
     * 判断当前进程是否是server进程，出错时返回true
     *
     * @param context
     * @return
     */
    public static boolean isServiceProcess(Context context) {
        // Preset to true, and the catch below only logs, so this value survives a failure.
        boolean result = true;
        try {
            result = TextUtils.equals(context.getPackageName() + ":service", getCurProcessName(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
