package com.weather.channel.weatherwourldapp.network;

/**
 * What a request was for. It travels with the request and comes back with its result, so one
 * {@link RequestCallback} can tell its requests apart.
 */
public enum RequestType {
    /** Location of the device's IP address. */
    CURRENT_LOCATION_IP,
    /** Reverse geocode of a latitude and longitude. */
    ADDRESS_DETAILS,
    /** Forecast for a place, shown on screen. */
    WEATHER_REQUEST,
    /** Forecast for one day of a place, hour by hour. */
    WEATHER_REQUEST_HOURLY,
    /** Forecast for the daily notification. */
    NOTIFI_WEATHER,
    /** Forecast for the ongoing temperature notification. */
    NOTIFI_TEMP_WEATHER
}
