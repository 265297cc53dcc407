package com.weather.channel.weatherwourldapp.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the saved address list as one JSON string under WEATHER_LIST in its own preferences file.
 * Every change rewrites the whole list.
 */
public class Preference {
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";

    public static void saveDataBase(Context context, List<Address> mList) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(mList);
        editor.putString(WEATHER_LIST, json);
        // commit writes synchronously, so the list is stored before listeners are notified.
        editor.commit();
        WeatherFormatter.notifyAddressListChanged(context);
    }

    public static void saveAddress(Context context, Address mAddress) {
        List<Address> mList = getAddressList(context);
        if (mList == null) mList = new ArrayList<>();
        mList.add(mAddress);
        saveDataBase(context, mList);
        WeatherFormatter.notifyAddressListChanged(context);
    }

    public static void removeDataBase(Context context, int position) {
        List<Address> mList = getAddressList(context);

        if (mList != null) {
            // position indexes this stored list only. ApplicationModules.getAddressList puts the
            // current location first, so its indexes are one higher when that is enabled.
            mList.remove(position);
            saveDataBase(context, mList);
        }
        WeatherFormatter.notifyAddressListChanged(context);
    }

    /**
     * Removes only the first address whose formatted text equals mAddress. The list is saved even
     * when nothing matched.
     */
    public static void removeAddressInDB(Context context, String mAddress) {
        List<Address> mList = getAddressList(context);

        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getFormatted_address().equals(mAddress)) {
                    mList.remove(i);
                    break;
                }
            }
            saveDataBase(context, mList);
        }
    }

    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (sp.contains(WEATHER_LIST)) {
            String json = sp.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            // Arrays.asList is fixed-size. Copying it into an ArrayList lets saveAddress and the
            // removals change the result.
            List<Address> mList = Arrays.asList(gson.fromJson(json, Address[].class));
            return new ArrayList<>(mList);
        } else {
            return new ArrayList<>();
        }
    }
}
