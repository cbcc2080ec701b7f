package com.brivolia.lottery_result.Common;

/**
 * Constants and mutable static state shared across the app's screens.
 */
public class Common {
    /**
     * Ad unit for every interstitial created in prepareA3.
     */
    public static final String AD_MOB_INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String InterstialId = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    public static String timeEventValue;
    public static boolean IsRefresh = false;
    public static String urlToRefresh;
    public static final String BannerAdId = "YOUR_BANNER_PLACEMENT_ID";
}
