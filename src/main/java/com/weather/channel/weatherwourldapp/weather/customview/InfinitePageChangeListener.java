package com.weather.channel.weatherwourldapp.weather.customview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.weather.channel.weatherwourldapp.adapters.ForecastPagerAdapter;
import com.weather.channel.weatherwourldapp.models.location.Address;

import java.util.ArrayList;

public class InfinitePageChangeListener implements Handler.Callback, ViewPager.OnPageChangeListener {

    private ViewPager.OnPageChangeListener delegate;
    private ForecastPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * locations is accepted but not stored.
     */
    public InfinitePageChangeListener(ViewPager viewPager, ForecastPagerAdapter adapter, ArrayList<Address> locations) {
        this.viewPager = viewPager;
        this.adapter = adapter;
    }

    public void setDelegate(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    @Override
    public void onPageSelected(int position) {
        // The adjustment runs later, but the delegate hears about the index right away.
        postAdjust(position);
        forwardSelected(position);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            Bundle data = msg.getData();
            if (data != null) {
                if (data.containsKey("position")) {
                    if (adapter != null) {
                        adapter.onPageHidden(data.getInt("position"));
                    }
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private void postAdjust(final int position) {
        // Runs 300 ms later on the pager's UI thread, after the current callback has returned.
        viewPager.postDelayed(new Runnable() {

            @Override
            public void run() {
                adjustPosition(position);
            }
        }, 300);
    }

    // Jumps from the edge copies back to the matching real page to loop endlessly.
    private void adjustPosition(int position) {
        // Example: with getCount() returning 6, lastIndex is 5, so index 0 jumps to 4 and index 5
        // jumps to 1.
        int lastIndex = viewPager.getAdapter().getCount() - 1;
        if (position == 0) {
            viewPager.setCurrentItem(lastIndex - 1, false);
        } else if (position == lastIndex) {
            viewPager.setCurrentItem(1, false);
        }
        adapter.updateAdjacentPages(position);
    }

    private void forwardSelected(int index) {
        if (delegate != null) {
            // The delegate sees address indexes: page 1 reaches it as 0, and an edge copy as the
            // address it mirrors, so index 0 reaches it as the last address.
            delegate.onPageSelected(adapter.getRealPosition(index));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        forwardScrollState(state);
    }

    private void forwardScrollState(int state) {
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        forwardScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void forwardScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegate != null) {
            // Shifted down by one, so the leading edge copy gives -1.
            delegate.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }
}
