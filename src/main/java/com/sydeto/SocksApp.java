/*
 * Keeps the Application passed to onCreate as a static context, so getApp returns null until
 * onCreate runs.
 */
package com.sydeto;

import android.app.Application;
import android.content.Context;

/**
 * application context of the VPN part
 */
public class SocksApp {
    private static Context appContext;

    public static void onCreate(Application context) {
        appContext = context;
    }

    public static Context getApp() {
        return appContext;
    }
}
