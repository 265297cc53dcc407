/*
 * Callback given a view and a boolean named show.
 */
package com.weather.channel.weatherwourldapp.weather.listeners;

import android.view.View;

public interface ViewToggleListener {

    void onViewToggled(View view, boolean show);
}
