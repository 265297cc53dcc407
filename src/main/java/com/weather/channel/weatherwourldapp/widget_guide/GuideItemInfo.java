package com.weather.channel.weatherwourldapp.widget_guide;

/**
 * Plain holder; the constructor takes drawable, text, then sort order.
 */
public class GuideItemInfo {
    public int drawableRes;
    public int sortOrder;
    public String text;

    public GuideItemInfo(int drawableRes, String text, int sortOrder) {
        this.drawableRes = drawableRes;
        this.sortOrder = sortOrder;
        this.text = text;
    }
}
