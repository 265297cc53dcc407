package com.weather.channel.weatherwourldapp;

/**
 * Fixed flags. Only FEATURE_TWO evaluates to true.
 */
public final class FeatureFlags {

    public static final boolean FEATURE_ONE = Boolean.parseBoolean("false");

    public static final boolean FEATURE_TWO = Boolean.parseBoolean("true");

    public static final boolean FEATURE_THREE = Boolean.parseBoolean("false");

}
