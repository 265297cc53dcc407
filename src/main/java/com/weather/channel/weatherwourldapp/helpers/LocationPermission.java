/*
 * Lazily creates one shared instance that reports whether location permission is granted. The
 * instance holds no state of its own, and getInstance is not synchronized.
 */
package com.weather.channel.weatherwourldapp.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class LocationPermission {
    private static LocationPermission instance;

    public static LocationPermission getInstance(){
        if(instance == null){
            instance = new LocationPermission();
        }
        return instance;
    }

    /**
     * check the status of current permission of GPS
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fine = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fine and coarse location must both be granted; holding only coarse counts as no
        // permission.
        return fine == PackageManager.PERMISSION_GRANTED &&
                coarse == PackageManager.PERMISSION_GRANTED;
    }

}
