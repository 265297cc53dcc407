/*
 * Marker interface extending AppView, with no members of its own.
 */
package com.weather.channel.weatherwourldapp.base;

public interface ViewHost extends AppView {
}
