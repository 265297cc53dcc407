/*
 * Holds one chart bar: the constructor sets progress, tempMin and tempMax, leaving min, max and
 * progressMax at zero.
 */
package com.weather.channel.weatherwourldapp.models;

public class BarChartItem {
    public int progress = 0;
    public int progressMax = 0;
    public int max = 0;
    public int min = 0;
    public int tempMin = 0;
    public int tempMax = 0;

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.tempMin = min;
        this.tempMax = max;
    }
}
