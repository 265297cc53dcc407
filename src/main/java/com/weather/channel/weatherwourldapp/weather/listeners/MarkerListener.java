/*
 * Declares no methods; implementing it adds no behavior.
 */
package com.weather.channel.weatherwourldapp.weather.listeners;

public interface MarkerListener {
}
