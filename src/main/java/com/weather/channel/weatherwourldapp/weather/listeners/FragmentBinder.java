/*
 * Holds the WeatherFragment given to its constructor; no member reads it.
 */
package com.weather.channel.weatherwourldapp.weather.listeners;

import com.weather.channel.weatherwourldapp.fragments.WeatherFragment;

public class FragmentBinder {

    private WeatherFragment fragment;

    public FragmentBinder(WeatherFragment fragment) {
        this.fragment = fragment;
    }
}
