package com.weather.channel.weatherwourldapp.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A forecast for one point: {"latitude", "longitude", "timezone" (IANA id), "offset" (hours from
 * UTC, e.g. "5.5"), "currently", "hourly": {"data": [...]}, "daily": {"data": [...]}}. The app adds
 * "updatedTime" (ms, when it was received) and "addressFormatted" (the place it was fetched for)
 * before caching it.
 */
public class WeatherEntity implements Serializable {
    private String latitude;
    private String longitude;
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private long updatedTime;
    private String addressFormatted;

    /**
     * The "hourly" block: one entry per hour, earliest first.
     */
    public static class Hourly implements Serializable {
        private ArrayList<DataHour> data;

        public ArrayList<DataHour> getData() {
            return data;
        }
    }

    /**
     * The "daily" block: one entry per day, today first.
     */
    public static class Daily implements Serializable {
        private ArrayList<DataDay> data;

        public ArrayList<DataDay> getData() {
            return data;
        }
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
