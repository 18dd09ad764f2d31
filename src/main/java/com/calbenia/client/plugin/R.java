package com.calbenia.client.plugin;

public final class R {

    public static final class attr {
        public static final int adSize = 2130772001;
        public static final int adSizes = 2130772002;
        public static final int adUnitId = 2130772003;
        public static final int matProg_barColor = 2130772163;
        public static final int matProg_barSpinCycleTime = 2130772167;
        public static final int matProg_barWidth = 2130772170;
        public static final int matProg_circleRadius = 2130772168;
        public static final int matProg_fillRadius = 2130772169;
        public static final int matProg_linearProgress = 2130772171;
        public static final int matProg_progressIndeterminate = 2130772162;
        public static final int matProg_rimColor = 2130772164;
        public static final int matProg_rimWidth = 2130772165;
        public static final int matProg_spinSpeed = 2130772166;
    }

    public static final class drawable {
        public static final int adsplugin_close_x = 2130837588;
        public static final int adsplugin_ic_ad = 2130837589;
        public static final int adsplugin_ic_empty = 2130837590;
        public static final int adsplugin_ic_news = 2130837591;
        public static final int adsplugin_ic_news_s = 2130837592;
        public static final int adsplugin_news_item_background = 2130837593;
    }

    public static final class id {
        public static final int adItem = 2131492990;
        public static final int ads_plugin_adView = 2131492979;
        public static final int ads_plugin_ad_choices = 2131492983;
        public static final int ads_plugin_ad_choices_container = 2131492973;
        public static final int ads_plugin_btn_close = 2131492980;
        public static final int ads_plugin_ignore_btn = 2131492969;
        public static final int ads_plugin_ll_header = 2131492970;
        public static final int ads_plugin_native_ad_body = 2131492975;
        public static final int ads_plugin_native_ad_call_to_action = 2131492976;
        public static final int ads_plugin_native_ad_cancel = 2131492982;
        public static final int ads_plugin_native_ad_cover_image = 2131492972;
        public static final int ads_plugin_native_ad_icon = 2131492978;
        public static final int ads_plugin_native_ad_media = 2131492971;
        public static final int ads_plugin_native_ad_title = 2131492974;
        public static final int ads_plugin_native_ad_unit = 2131492968;
        public static final int ads_plugin_native_ad_yes = 2131492981;
        public static final int ads_plugin_native_main_image = 2131492977;
        public static final int ads_plugin_native_next = 2131492985;
        public static final int ads_plugin_newsItem = 2131492986;
        public static final int ads_plugin_news_list = 2131492991;
        public static final int ads_plugin_news_pic = 2131492987;
        public static final int ads_plugin_pb = 2131492984;
        public static final int news_details = 2131492989;
        public static final int news_title = 2131492988;
        public static final int webView = 2131492992;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558403;
    }

    public static final class layout {
        public static final int adsplugin_native_150_ad_layout = 2130968603;
        public static final int adsplugin_native_150_ad_layout_admob = 2130968604;
        public static final int adsplugin_native_150_ad_layout_admob_appinstall = 2130968605;
        public static final int adsplugin_native_180_ad_layout = 2130968606;
        public static final int adsplugin_native_180_ad_layout_admob = 2130968607;
        public static final int adsplugin_native_180_ad_layout_admob_appinstall = 2130968608;
        public static final int adsplugin_native_250_ad_layout = 2130968609;
        public static final int adsplugin_native_250_ad_layout_admob = 2130968610;
        public static final int adsplugin_native_250_ad_layout_admob_appinstall = 2130968611;
        public static final int adsplugin_native_300_ad_layout = 2130968612;
        public static final int adsplugin_native_300_ad_layout_admob = 2130968613;
        public static final int adsplugin_native_300_ad_layout_admob_appinstall = 2130968614;
        public static final int adsplugin_native_50_ad_layout = 2130968615;
        public static final int adsplugin_native_50_ad_layout_admob = 2130968616;
        public static final int adsplugin_native_50_ad_layout_admob_appinstall = 2130968617;
        public static final int adsplugin_native_80_ad_layout = 2130968618;
        public static final int adsplugin_native_80_ad_layout_admob = 2130968619;
        public static final int adsplugin_native_80_ad_layout_admob_appinstall = 2130968620;
        public static final int adsplugin_native_full_ad_layout = 2130968621;
        public static final int adsplugin_native_gallery_layout = 2130968622;
        public static final int adsplugin_native_match_parent_ad_layout = 2130968623;
        public static final int adsplugin_native_match_parent_ad_layout_admob = 2130968624;
        public static final int adsplugin_native_match_parent_ad_layout_admob_appinstall = 2130968625;
        public static final int adsplugin_native_news_fb_ad_layout = 2130968626;
        public static final int adsplugin_native_news_item = 2130968627;
        public static final int adsplugin_native_news_layout = 2130968628;
        public static final int adsplugin_native_screen_full_ad_layout = 2130968629;
        public static final int adsplugin_recommend_layout = 2130968630;
        public static final int adsplugin_recommend_native_layout = 2130968631;
        public static final int adsplugin_splash_native_layout = 2130968632;
        public static final int adsplugin_splash_native_layout_admob = 2130968633;
    }

    public static final class string {
        public static final int app_name = 2131099957;
        public static final int app_name_1 = 2131100013;
        public static final int common_google_play_services_unknown_issue = 2131099689;
        public static final int s1 = 2131099691;
        public static final int s2 = 2131099692;
        public static final int s3 = 2131099693;
        public static final int s4 = 2131099694;
        public static final int s5 = 2131099695;
        public static final int s6 = 2131099696;
        public static final int s7 = 2131099697;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131231017;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130772001, 2130772002, 2130772003};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] ProgressWheel = {2130772162, 2130772163, 2130772164, 2130772165, 2130772166, 2130772167, 2130772168, 2130772169, 2130772170, 2130772171};
        public static final int ProgressWheel_matProg_barColor = 1;
        public static final int ProgressWheel_matProg_barSpinCycleTime = 5;
        public static final int ProgressWheel_matProg_barWidth = 8;
        public static final int ProgressWheel_matProg_circleRadius = 6;
        public static final int ProgressWheel_matProg_fillRadius = 7;
        public static final int ProgressWheel_matProg_linearProgress = 9;
        public static final int ProgressWheel_matProg_progressIndeterminate = 0;
        public static final int ProgressWheel_matProg_rimColor = 2;
        public static final int ProgressWheel_matProg_rimWidth = 3;
        public static final int ProgressWheel_matProg_spinSpeed = 4;
    }
}
