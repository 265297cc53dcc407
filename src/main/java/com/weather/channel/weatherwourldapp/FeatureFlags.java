package com.weather.channel.weatherwourldapp;

/**
 * Fixed flags. Only SHOW_ADS, and the ad flags joined to it, evaluate to true.
 */
public final class FeatureFlags {

    public static final boolean TEST_ADS = Boolean.parseBoolean("false");

    public static final boolean SHOW_ADS = Boolean.parseBoolean("true");

    public static final boolean FEATURE_THREE = Boolean.parseBoolean("false");

    /**
     * Test ads: AdFactory adds the test device and uses the test ad unit ids.
     */
    public static final boolean isTestMode = TEST_ADS;

    /**
     * Ads are requested and shown.
     */
    public static final boolean adsEnabled = SHOW_ADS;

    /**
     * The paid version. The app has no purchase, so these stay false; nothing sets them.
     */
    public static final boolean isProVersion = FEATURE_THREE;
    public static final boolean isFullVersion = isProVersion;
    public static final boolean purchased = isProVersion;

}
