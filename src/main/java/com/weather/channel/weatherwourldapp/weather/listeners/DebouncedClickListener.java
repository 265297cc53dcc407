/*
 * Click listener that passes a click to onDebouncedClick only if more than 600 ms of uptime have
 * passed since the previous click.
 */
package com.weather.channel.weatherwourldapp.weather.listeners;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        final long now = SystemClock.uptimeMillis();
        final long timeDelta = now - this.lastClickTime;
        // Dropped clicks also reset the time, so taps 500 ms apart pass only the first.
        lastClickTime = now;
        if (timeDelta <= 600) {
            return;
        }
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
