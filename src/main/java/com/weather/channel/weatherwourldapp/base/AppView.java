/*
 * Marker interface extending BaseView, with no methods of its own.
 */
package com.weather.channel.weatherwourldapp.base;

public interface AppView extends BaseView {
}
