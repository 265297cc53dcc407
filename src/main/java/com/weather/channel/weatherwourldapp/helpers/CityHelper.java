package com.weather.channel.weatherwourldapp.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.models.FamousCity;
import com.weather.channel.weatherwourldapp.models.GeoPlace;

import java.util.List;

/**
 * Stores the famous cities, the country of the current location and the reverse-geocode cache.
 */
public class CityHelper {

    private static final String KEY_COUNTRY = "KEY_COUNTRY";
    private static final String GEO_PLACE = "GEO_PLACE_";

    /**
     * json is the Famous_Cities asset: a JSON array of FamousCity objects. A null json stores
     * nothing.
     */
    public static void saveFamousCities(Context context, String json) {
        List<FamousCity> cities = new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {}.getType());
        ApplicationModules.getInstance().insertFamousCities(context, cities);
    }

    /**
     * The country name of the current location, as the IP lookup gives it.
     */
    public static void saveCountry(Context context, String country) {
        SharedPreference.setString(context, KEY_COUNTRY, country);
    }

    /**
     * Cached under its latitude and longitude text, so callers must format both the same way when
     * saving and reading ("#.####").
     */
    public static void saveGeoPlace(Context context, GeoPlace place) {
        SharedPreference.setString(context, geoPlaceKey(place.latitude, place.longitude), new Gson().toJson(place));
    }

    /**
     * Null when nothing is cached for these coordinates.
     */
    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) {
        String json = SharedPreference.getString(context, geoPlaceKey(latitude, longitude), "");
        if (json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, GeoPlace.class);
    }

    private static String geoPlaceKey(String latitude, String longitude) {
        return GEO_PLACE + latitude + "_" + longitude;
    }
}
