/*
 * Root marker interface for presenter views, with no methods.
 */
package com.weather.channel.weatherwourldapp.base;

public interface BaseView {
}
