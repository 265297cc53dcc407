package com.weather.channel.weatherwourldapp.models.radar;

/**
 * One radar overlay: its label, the layer key the radar page takes, and the drawables for the
 * menu in normal and selected state.
 */
public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
