/*
 * Posts a daily weather notification at most once per date and hour when started with an hour of
 * day. onHandleIntent requires that the requested hour is the current hour, that the minute is at
 * most five and that the stored date-and-hour key differs; it then stores the key and refreshes.
 * refreshWeather picks an address and shows a notification from cached weather at once. If that
 * data is missing or at least 15 minutes old, it posts a network request to the handler and blocks
 * the worker thread on a latch. onResult or onError counts the latch down, or the wait ends after
 * 10 seconds. The fields carry the address, weather and latch between these steps.
 */
package com.weather.channel.weatherwourldapp.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.Preference;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.Currently;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.network.RequestCallback;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.network.WeatherRequest;

import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AlarmService extends IntentService implements Response.ErrorListener,RequestCallback {
    /**
     * Notification title, taken from the chosen address in refreshWeather.
     */
    private String formattedAddress;
    /**
     * Day in dd/MM/yyyy form, a space and the requested hour; stored in shared preferences so a
     * second start in the same hour of the same day is skipped.
     */
    private String notificationKey;
    /**
     * Replaced on every refresh; onResult reads it to label and save the fresh data, and a null
     * value skips that save.
     */
    private Address address = new Address();

    private WeatherEntity weatherData;
    /**
     * Created with the service object, so it posts to the looper of the thread that built the
     * service, not to the worker thread running onHandleIntent.
     */
    private Handler handler = new Handler();
    /**
     * A new latch is made for each request; refreshWeather's await returns once a callback counts
     * it down.
     */
    private CountDownLatch answered;
    /**
     * Channel id and importance used when the notification channel is created on Android O and
     * later.
     */
    private static String channelId="weather_daily_notification";
    private static int channelImportance=NotificationManager.IMPORTANCE_HIGH;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A start with no HOUR_OF_DAY extra does nothing.
        if(intent!=null && intent.getExtras()!=null && intent.getExtras().containsKey("HOUR_OF_DAY")){
            int hour=intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

            DebugLog.loge("hour: "+hour);
            DebugLog.loge("currentHour: "+currentHour);
            DebugLog.loge("currentMinutes: "+currentMinutes);

            notificationKey = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
            // For example, with hour 8, only starts from 8:00 through 8:05 go on. A start at 8:06
            // or 9:00 does nothing, and a second start at 8:03 on the same day finds its key
            // already stored.
            if (hour == currentHour && currentMinutes <= 5 && !SharedPreference.getString(this, "com.weather.channel.weatherwourldapp.DAILY_NOTIFICATION_FLAG", "").equals(notificationKey)) {
                // The key is written before fetching, so the hour counts as done even if no
                // notification can be built.
                SharedPreference.setString(this, "com.weather.channel.weatherwourldapp.DAILY_NOTIFICATION_FLAG", notificationKey);
                refreshWeather();
            }
        }
    }

    /**
     * Builds the notification from weatherData; null data shows nothing. Text is the rounded
     * Celsius value unless the Fahrenheit setting parses as true. In that case the raw value is
     * rounded, e.g. 71.6 becomes 72°F, followed by the translated summary in brackets.
     */
    private void showNotification() {
        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weatherData != null) {

            Currently currently = weatherData.getCurrently();
            String temperatureText = Math.round(WeatherFormatter.toCelsius(currently.getTemperature()) ) + "°C (" + WeatherFormatter.translateSummary(currently.getSummary(),this) + ")";
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                temperatureText = Math.round(currently.getTemperature() ) + "°F (" + WeatherFormatter.translateSummary(currently.getSummary(),this) + ")";
            }
            int iconRes=WeatherFormatter.getWeatherIcon(currently.getSummary(),currently.getIcon(),true);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for
            // MainActivity, so the tap target is always the new one.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentIntent(PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT)).setContentTitle(formattedAddress).setContentText(temperatureText).setColor(Color.WHITE).setSmallIcon(iconRes);

            // From Android O a notification needs a channel; creating the same id again on each
            // call keeps the existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.txt_notification), channelImportance);
                builder.setChannelId(channelId);
                manager.createNotificationChannel(notificationChannel);
            }

            Notification notification = builder.build();

            // The assignment replaces any flags the builder set with auto-cancel alone, so a tap
            // dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed id 1100 makes each call replace the previous notification instead of
            // adding one; refreshWeather cancels this same id.
            manager.notify(1100, notification);
        }
    }

    private void refreshWeather() {
        // With current location on, the saved current-location address is used; otherwise the
        // first saved address, if the list has any.
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {}.getType();
        address = null;
        if (currentLocationEnabled) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",addressType, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                address = Preference.getAddressList(this).get(0);
            }
        }
        // No address means any earlier daily notification is removed and nothing else happens.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }
        // An address without geometry or location is skipped without changing an existing
        // notification.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();

            final double lat = address.getGeometry().getLocation().getLat();
            final double lon = address.getGeometry().getLocation().getLng();
            weatherData = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
            // Cached data is shown first, so a slow or failed request still leaves a notification;
            // a fresh result later replaces it under the same id.
            showNotification();
            // 15 * 60 * 1000 is 900,000 ms; data stamped less than 15 minutes ago ends the run
            // with no request.
            if (weatherData != null && System.currentTimeMillis() - weatherData.getUpdatedTime() < (15 * 60 * 1000)) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }
            if (WeatherFormatter.isNetworkAvailable(this)) {
                // Posted to the handler created with the service, so the request leaves the worker
                // thread that runs onHandleIntent; that thread waits for the answer (Volley gives up
                // after 5 s), so the service stops only after the fresh notification is posted.
                answered = new CountDownLatch(1);
                handler.post(() -> requestWeather(lat, lon));
                try {
                    answered.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, which the wait cleared, before the run ends.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void requestWeather(double lat, double lng) {
        // This service receives the answer through onResult or onError.
        new WeatherRequest(RequestType.NOTIFI_WEATHER,this).requestWeather(lat,lng,0L);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResult(RequestType requestType, String response, String extra) {
        // Other request types skip parsing but still release the latch below.
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            weatherData = WeatherFormatter.parseWeatherEntity(response);
            // A null parse result shows nothing, leaving the notification drawn from cached data
            // in place.
            showNotification();
            if (weatherData != null) {
                // The fetch time becomes the stamp tested against the 15-minute limit on the next
                // run.
                weatherData.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherData.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherData);
                }
            }
        }
        // Counted down even when parsing fails, so refreshWeather stops waiting at once instead of
        // after 10 seconds.
        answered.countDown();
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        answered.countDown();
    }
}
