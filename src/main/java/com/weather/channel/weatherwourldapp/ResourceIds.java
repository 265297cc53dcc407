package com.weather.channel.weatherwourldapp;

/**
 * Resource id groups that views read by position, taken from the generated R.
 */
public final class ResourceIds {

    public static final class Styleable {

        /**
         * Attributes of weather.indicator.CirclePageIndicator, by index: 0 android:orientation,
         * 1 android:background, 2 centered, 3 fillColor, 4 pageColor, 5 radius, 6 snap,
         * 7 strokeColor, 8 strokeWidth.
         */
        public static final int[] CirclePageIndicator = R.styleable.CirclePageIndicator;
    }
}
