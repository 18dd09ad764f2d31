/*
 * Holds ad placement identifiers as public string constants, grouped by name prefix into
 * interstitial, video and native splash slots; nothing here computes or changes them, so callers
 * read them directly.
 */
package com.calbenia.vpn.ad;

public class AdConfig {

    /**
     * Each interstitial group has three placements, main, point and connect, named the same way
     * across prefixes.
     */
    public static final String ADMOB_INTERSTITIAL_MAIN_SITE_ID = "YOUR_ADMOB_INTERSTITIAL_MAIN_SITE_ID";
    public static final String ADMOB_INTERSTITIAL_POINT_SITE_ID = "YOUR_ADMOB_INTERSTITIAL_POINT_SITE_ID";
    public static final String ADMOB_INTERSTITIAL_CONNECT_SITE_ID = "YOUR_ADMOB_INTERSTITIAL_CONNECT_SITE_ID";

    /**
     * The _2 variants give a second identifier for the point and connect placements only; main has
     * none.
     */
    public static final String ADMOB_INTERSTITIAL_POINT_SITE_ID_2 = "YOUR_ADMOB_INTERSTITIAL_POINT_SITE_ID_2";
    public static final String ADMOB_INTERSTITIAL_CONNECT_SITE_ID_2 = "YOUR_ADMOB_INTERSTITIAL_CONNECT_SITE_ID_2";

    /**
     * Single video placement under this prefix.
     */
    public static final String ADMOB_VIDEO_ID = "YOUR_ADMOB_VIDEO_ID";

    public static final String MOB_VISTA_VIDEO_ID = "YOUR_MOB_VISTA_VIDEO_ID";

    public static final String MV_INTERSTITIAL_MAIN_SITE_ID = "YOUR_MV_INTERSTITIAL_MAIN_SITE_ID";
    public static final String MV_INTERSTITIAL_POINT_SITE_ID = "YOUR_MV_INTERSTITIAL_POINT_SITE_ID";
    public static final String MV_INTERSTITIAL_CONNECT_SITE_ID = "YOUR_MV_INTERSTITIAL_CONNECT_SITE_ID";

    public static final String MV_INTERSTITIAL_POINT_SITE_ID_2 = "YOUR_MV_INTERSTITIAL_POINT_SITE_ID_2";
    public static final String MV_INTERSTITIAL_CONNECT_SITE_ID_2 = "YOUR_MV_INTERSTITIAL_CONNECT_SITE_ID_2";

    public static final String MO_PUB_INTERSTITIAL_MAIN_SITE_ID = "YOUR_MO_PUB_INTERSTITIAL_MAIN_SITE_ID";
    public static final String MO_PUB_INTERSTITIAL_POINT_SITE_ID = "YOUR_MO_PUB_INTERSTITIAL_POINT_SITE_ID";
    public static final String MO_PUB_INTERSTITIAL_CONNECT_SITE_ID = "YOUR_MO_PUB_INTERSTITIAL_CONNECT_SITE_ID";

    public static final String MO_PUB_INTERSTITIAL_POINT_SITE_ID_2 = "YOUR_MO_PUB_INTERSTITIAL_POINT_SITE_ID_2";
    public static final String MO_PUB_INTERSTITIAL_CONNECT_SITE_ID_2 = "YOUR_MO_PUB_INTERSTITIAL_CONNECT_SITE_ID_2";

    /**
     * The only native placement listed; it exists under the MO_PUB prefix alone.
     */
    public static final String MO_PUB_NATIVE_SPLASH_ID = "YOUR_MO_PUB_NATIVE_SPLASH_ID";

}
