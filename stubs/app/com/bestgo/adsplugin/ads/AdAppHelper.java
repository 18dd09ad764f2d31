/*
 * Stand-in for the ads SDK (com.bestgo.adsplugin.ads.AdAppHelper), which is not to be had here.
 * No ad is ever loaded or ready: every show call does nothing and the ad slots stay empty.
 */
package com.bestgo.adsplugin.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calbenia.plugin.Firebase;

public class AdAppHelper {
    public static Firebase FIREBASE;
    private static AdAppHelper instance;

    public static synchronized AdAppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdAppHelper();
        }
        return instance;
    }

    public void init() {
    }

    public void loadNewNative() {
    }

    public void loadNewInterstitial() {
    }

    public void loadNewSplashAd() {
    }

    public boolean isSplashReady() {
        return false;
    }

    public View getSplashAd() {
        return null;
    }

    public boolean isFullAdLoaded() {
        return false;
    }

    public void showFullAd() {
    }

    public void getNative(ViewGroup container, ViewGroup.LayoutParams params) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
