package com.weather.channel.weatherwourldapp.weather.indicator;

import android.support.v4.view.ViewPager;

/**
 * A view that marks the current page of a ViewPager. It hears the pager's page changes itself,
 * which is why it is a page change listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
