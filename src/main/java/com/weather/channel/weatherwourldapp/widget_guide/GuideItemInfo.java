package com.weather.channel.weatherwourldapp.widget_guide;

/**
 * Plain holder; the constructor takes drawable, text, then background.
 */
public class GuideItemInfo {
    public int drawableRes;
    public int backgroundRes;
    public String text;

    public GuideItemInfo(int drawableRes, String text, int backgroundRes) {
        this.drawableRes = drawableRes;
        this.backgroundRes = backgroundRes;
        this.text = text;
    }
}
