/*
 * Supplies the guide pages to a ViewPager, one fragment per step. The base adapter asks getItem
 * for pages on demand and may destroy and later recreate them, and each call builds a fresh page
 * from the step at that index.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WidgetGuidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the caller's list itself, so getCount follows any later change to it.
     */
    List<WidgetGuideStep> steps;

    public WidgetGuidePagerAdapter(FragmentManager fm, List<WidgetGuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public Fragment getItem(int position) {
        return PagerWidgetGuideItem.newInstance(steps.get(position));
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
