package com.brivolia.lottery_result.Common;

/**
 * Constants and mutable static state shared across the app's screens.
 */
public class Common {
    /**
     * Ad unit for every interstitial created in Old_Result_webviewer.prepareAd.
     */
    public static final String AD_MOB_INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String InterstialId = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    public static String timeEventValue;
    public static boolean IsRefresh = false;
    public static String urlToRefresh;
    public static final String BannerAdId = "YOUR_BANNER_PLACEMENT_ID";

    /**
     * Pages the live screen reads: the draws' results page and the page that gives the current
     * Unix time. A run points them elsewhere with -Dlottery.resultsPage and -Dlottery.timePage.
     */
    public static String resultsPageUrl = System.getProperty("lottery.resultsPage", "http://localhost:8080/results");
    public static String timePageUrl = System.getProperty("lottery.timePage", "https://time.is/Unix_time_now");
}
