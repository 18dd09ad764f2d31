/*
 * Turns VPN connect, disconnect and network events into logEvent calls on the analytics plugin,
 * each with a category, an action and a label. Events are dropped while SocksApp has no context
 * yet.
 */
package com.sydeto.util;

import android.text.TextUtils;

import com.sydeto.SocksApp;
import com.calbenia.plugin.Firebase;

/**
 * Connection events of the VPN part, sent to the analytics plugin.
 */
public class SockReport {

    public static void reportConSuc(String action) {
        report("vpn_connect", "success", action);
    }

    public static void reportConFail(String reason) {
        report("vpn_connect", "fail", reason);
    }

    public static void reportDisConSuc(String action) {
        report("vpn_disconnect", "success", action);
    }

    public static void reportDisConFail(String reason, String... details) {
        // Example: reason "timeout" with details "a" and "b" gives the label "timeout:a,b";
        // without details the label is the reason alone.
        report("vpn_disconnect", "fail", details.length == 0 ? reason : reason + ":" + TextUtils.join(",", details));
    }

    public static void reportNet(String event, String key, String value) {
        report("vpn_net", event, key + ":" + value);
    }

    private static void report(String category, String action, String label) {
        if (SocksApp.getApp() != null) {
            Firebase.getInstance(SocksApp.getApp()).logEvent(category, action, label);
        }
    }
}
