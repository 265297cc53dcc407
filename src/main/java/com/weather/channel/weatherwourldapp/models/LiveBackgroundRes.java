/*
 * Pairs two int resource ids for a background, one for a colour and one for a video, set in the
 * constructor and changeable through setters.
 */
package com.weather.channel.weatherwourldapp.models;

public class LiveBackgroundRes {
    private int colorBackgroundRes;
    private int videoBackgroundRes;

    /**
     * Arguments go colour first, then video; since both are int, swapping them still compiles.
     */
    public LiveBackgroundRes(int colorBackgroundRes,int videoBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
        this.videoBackgroundRes = videoBackgroundRes;
    }

    public int getColorBackgroundRes() {
        return colorBackgroundRes;
    }

    public void setColorBackgroundRes(int colorBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
    }

    public int getVideoBackgroundRes() {
        return videoBackgroundRes;
    }

    public void setVideoBackgroundRes(int videoBackgroundRes) {
        this.videoBackgroundRes = videoBackgroundRes;
    }
}
