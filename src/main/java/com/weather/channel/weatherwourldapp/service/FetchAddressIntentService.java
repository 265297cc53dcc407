/*
 * Turns a Location passed in the intent into a readable address and sends it to a ResultReceiver
 * that is also passed in the intent. The platform Geocoder supplies one address, whose lines are
 * joined into a full name and a short name. The short name is built from the last two lines. The
 * name chosen by the full-address setting is delivered with code 0, and both names are cached
 * under the coordinates rounded to four decimals. When the geocoder returns nothing or a step
 * throws, the cache for those coordinates answers instead. If the cache has no entry, code 1 with
 * "No address found" is sent.
 */
package com.weather.channel.weatherwourldapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.weather.channel.weatherwourldapp.helpers.CityHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Read from each request's intent before any result is delivered; deliverResult sends through
     * it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            // A missing location makes every later step throw, and the outermost catch ends the
            // request with no result sent.
            Location location = intent.getParcelableExtra(
                    "com.weather.channel.weatherwourldapp" +
                            ".LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // Get the result receiver passed to this service through an extra.
                resultReceiver = intent.getParcelableExtra(
                        "com.weather.channel.weatherwourldapp" +
                                ".RECEIVER");

                List<Address> addresses = null;
                // I/O errors and invalid coordinates leave addresses null, which leads to the
                // cache fallback.
                try {
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            // Get just a single address.
                            1);
                } catch (IOException ioException) {
                    // Catch network or other I/O problems.

                } catch (IllegalArgumentException illegalArgumentException) {
                    // Catch invalid latitude or longitude values.
                }
                // The #.#### pattern keeps at most four decimals and drops trailing zeros; e.g.
                // 51.507351 becomes 51.5074 and 10.5000 becomes 10.5. Saving and lookup both use
                // this form, so their keys match.
                DecimalFormat coordinateFormat=new DecimalFormat("#.####");
                if (addresses == null || addresses.size() == 0) {

                    sendCachedAddress(location);
                } else {
                    // If an address is found, read its address lines.
                    Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<String>();
                    ArrayList<String> shortAddressFragments = new ArrayList<String>();
                    // A failure partway through keeps the lines already read.
                    try {
                        // Collect the address lines.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception ex) {
                    }
                    // The short form takes the last two fragments; with fewer, it takes what there
                    // is.
                    if (addressFragments.size()>1){
                        shortAddressFragments.add(addressFragments.get(addressFragments.size()-2));
                        shortAddressFragments.add(addressFragments.get(addressFragments.size()-1));
                    }else {
                        shortAddressFragments.addAll(addressFragments);
                    }

                    String fullAddressName=TextUtils.join(", ", addressFragments);
                    String shortAddressName=TextUtils.join(", ", shortAddressFragments);

                    if(!WeatherFormatter.isFullAddress(this)){
                        deliverResult(0, shortAddressName);
                    }else {
                        deliverResult(0, fullAddressName);
                    }

                    //Save address to cache
                    GeoPlace geoPlace=new GeoPlace();
                    geoPlace.latitude=coordinateFormat.format(location.getLatitude());
                    geoPlace.longitude=coordinateFormat.format(location.getLongitude());
                    geoPlace.full_address_name=fullAddressName;
                    geoPlace.short_address_name=shortAddressName;
                    CityHelper.saveGeoPlace(this,geoPlace);
                }
            }catch (Exception ex){
                sendCachedAddress(location);
            }
        }catch (Exception ex){

        }
    }

    /**
     * Looks up the cache with the same four-decimal keys used when saving, and delivers the short
     * or full name as the setting selects.
     */
    private void sendCachedAddress(Location location){
        DecimalFormat coordinateFormat=new DecimalFormat("#.####");
        GeoPlace cachedPlace= CityHelper.getGeoPlace(this,coordinateFormat.format(location.getLatitude()),coordinateFormat.format(location.getLongitude()));
        if(cachedPlace!=null){
            if(!WeatherFormatter.isFullAddress(this)){
                deliverResult(0, cachedPlace.short_address_name);
            }else {
                deliverResult(0, cachedPlace.full_address_name);
            }
        }else {
            // Code 1 tells the receiver that neither the geocoder nor the cache had an address.
            deliverResult(1, "No address found");
        }
    }

    /**
     * Sends the text under the RESULT_DATA_KEY extra with the given code; resultReceiver must
     * already be set from the intent.
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.weather.channel.weatherwourldapp.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
