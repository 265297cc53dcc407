/*
 * Callback given a view, its position and whether it was long-pressed.
 */
package com.weather.channel.weatherwourldapp.weather.listeners;

import android.view.View;

public interface ItemActionListener {

    void onItemAction(View view, int position, boolean longPress);
}
