/*
 * Stores the user's saved address list as one Gson JSON array in a private preferences file,
 * rewritten whole on every change. Each mutator loads a fresh list through getAddressList, edits
 * that copy and writes it back through saveDataBase, which commits synchronously and then tells
 * WeatherFormatter the list changed.
 */
package com.weather.channel.weatherwourldapp.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";

    public static void saveDataBase(Context context, List<Address> addresses) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(addresses);
        editor.putString(WEATHER_LIST, json);
        // commit blocks until written, so a getAddressList right after this sees the new list.
        editor.commit();
        WeatherFormatter.notifyAddressListChanged(context);
    }

    /**
     * Appends at the end without checking for duplicates.
     */
    public static void saveAddress(Context context, Address address) {
        List<Address> addresses = getAddressList(context);
        if (addresses == null) addresses = new ArrayList<>();
        addresses.add(address);
        saveDataBase(context, addresses);
        WeatherFormatter.notifyAddressListChanged(context);
    }

    /**
     * position indexes the saved list alone, without the current-location entry ApplicationModules
     * may put first; an out-of-range position throws.
     */
    public static void removeDataBase(Context context, int position) {
        List<Address> addresses = getAddressList(context);

        if (addresses != null) {
            addresses.remove(position);
            saveDataBase(context, addresses);
        }
        WeatherFormatter.notifyAddressListChanged(context);
    }

    /**
     * Removes only the first address whose text equals formattedAddress. The list is saved even
     * when nothing matched.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        List<Address> addresses = getAddressList(context);

        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getFormatted_address().equals(formattedAddress)) {
                    addresses.remove(i);
                    break;
                }
            }
            saveDataBase(context, addresses);
        }
    }

    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (sp.contains(WEATHER_LIST)) {
            String json = sp.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            // Arrays.asList is fixed-size, so it is copied into an ArrayList the mutators can add
            // to and remove from.
            List<Address> addresses = Arrays.asList(gson.fromJson(json, Address[].class));
            return new ArrayList<>(addresses);
        } else {
            return new ArrayList<>();
        }
    }
}
