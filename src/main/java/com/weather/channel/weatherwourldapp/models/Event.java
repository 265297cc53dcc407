/*
 * Lists the kinds of app events; each constant carries no data of its own.
 */
package com.weather.channel.weatherwourldapp.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED,
    DARK_BACKGROUND_ENABLE,
    RECREATE_APP,
    OPEN_NAV_MENU,
    CURRENT_ADDRESS_CHANGED,
    CHECK_AUTO_START_MANAGER,

}
