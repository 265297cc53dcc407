/*
 * Saves and reads a single int position under the "POSITION" key through PreferenceHelper, with
 * the caller supplying the Context on every call.
 */
package com.weather.channel.weatherwourldapp.models;

import android.content.Context;

import com.weather.channel.weatherwourldapp.database.PreferenceHelper;

public class LocationPreferenceHelper {

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }

}
