/*
 * Keeps an ongoing notification showing the weather for the first saved address. Each queued job
 * reloads that address and draws any cached weather straight away. It then either finishes after a
 * short delay when the cache is fresh, or asks the network, whose callbacks redraw the
 * notification and save the result. The volatile refreshing flag is shared between the job thread,
 * which waits in onHandleWork until the flag clears, and the handler callbacks that clear it.
 * While the flag is set, the notification shows the refresh animation instead of the refresh
 * button.
 */
package com.weather.channel.weatherwourldapp.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.activities.SettingActivity;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.Currently;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.network.RequestCallback;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.network.WeatherRequest;
import com.weather.channel.weatherwourldapp.receiver.ClockReceiver;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, RequestCallback {

  private Address address = new Address();
  private String formattedAddress;
  /**
   * Address label and weather from the last refresh; updateNotification reads formattedAddress and
   * weatherEntity, so they must be set before it is called for it to show current data.
   */
  private WeatherEntity weatherEntity;
  /**
   * Set while a refresh is pending; onHandleWork waits on it, and updateNotification uses it to
   * choose between the refresh button and its animation. It is volatile because handler callbacks
   * write it while the job's worker thread reads it.
   */
  private volatile boolean refreshing = false;
  /**
   * Created with no looper argument, so it posts to the looper of the thread that constructs the
   * service; every delayed finish and failure step goes through it.
   */
  private Handler handler = new Handler();

  public static void start(Context context, Intent intent) {
   // Work is enqueued under job id 121; onHandleWork never reads the intent's extras.
   enqueueWork(context, OngoingNotificationService.class, 121, intent);
  }

  @Override
  public void onCreate() {
   super.onCreate();
    DebugLog.loge("");
  }

  @Override
  protected void onHandleWork(Intent intent) {
    refreshWeather();
    // Holds the job open until finishRefresh, onResult or a failure callback clears refreshing;
    // when refreshWeather returns without setting it (no address, or no coordinates), the loop
    // exits at once.
    while (refreshing) {
      //wait
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context in the app's chosen locale so strings and layouts loaded by this
    // service use it.
    super.attachBaseContext(LocaleHelper.applyLocale(newBase));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DebugLog.loge("OngoingNotificationService onDestroy");
  }

  // lấy dữ liệu refresh tại vị trí đầu tiên
  public void refreshWeather() {
    try {
      // Cleared first so an empty or failed address lookup reaches the cancel branch instead of
      // reusing the previous address.
      address = null;
      List<Address> addresses = ApplicationModules.getAddressList(this);
      if (addresses != null && !addresses.isEmpty()) {
        address = addresses.get(0);
      }

      if (address == null) {
        // With no saved address, the notification with id 1122 is removed and no refresh starts.
        NotificationManagerCompat.from(this).cancel(1122);
        return;
      }
      // An address without coordinates falls through without drawing anything, leaving refreshing
      // false.
      if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
        formattedAddress = address.getFormatted_address();
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();

        weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));

        // Set before the first redraw so that even the cached notification already shows the
        // refresh animation.
        refreshing = true;
        if (weatherEntity != null) {
          updateNotification(); // done lấy data từ db
          // Cached data counts as fresh for 15 minutes (900000 ms): data saved 10 minutes ago
          // (600000 ms) ends the refresh after 1.5 s with no request, while data 20 minutes old
          // goes on to the network.
          if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
            DebugLog.loge("\nUse data in DB"
                    + " - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            handler.postDelayed(this::finishRefresh, 1500);
            return;
          }
        } else {
          // With no cached weather, the notification is drawn with placeholder text and a cloudy
          // icon until the network answers.
          updateNotification();
        }
        // The result comes back through onResult or onError, and each of them
        // clears refreshing.
        handler.post(() -> requestWeather(lat, lng));
      }
    } catch (Exception e) {
      // Any exception clears the flag so onHandleWork can return, redraws without the animation
      // and stops the service.
      e.printStackTrace();
      refreshing = false;
      updateNotification();
      stopSelf();
    }
  }

  // run sau khi lấy thông tin từ db
  private void finishRefresh() {
    // Clearing the flag first makes the redraw show the refresh button again and lets onHandleWork
    // return.
    refreshing = false;
    updateNotification();
    stopSelf();
  }

  private void requestWeather(double lat, double lng) {
    // The service itself is the callback, so the answer arrives in onResult or onError tagged
    // NOTIFI_TEMP_WEATHER.
    new WeatherRequest(RequestType.NOTIFI_TEMP_WEATHER, this)
            .requestWeather(lat, lng, -1L);
  }


  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void updateNotification() {
    if (!WeatherFormatter.isOngoingNotificationEnabled(OngoingNotificationService.this) ){
      NotificationManagerCompat.from(this).cancel(1122);
      return;
    }

    Context context = LocaleHelper.applyLocale(this);
    Notification.Builder builder = new Notification.Builder(this);
    RemoteViews customView = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
    String twentyFourHourTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
    // The clock uses 12-hour time with an AM/PM marker only when the 12-hour preference holds
    // "true"; otherwise it uses HH:mm.
    customView.setTextViewText(R.id.tv_time_system, isTwelveHourFormat() ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : twentyFourHourTime);

    customView.setTextViewText(R.id.tv_address_name, formattedAddress);
    if (weatherEntity != null) {
      Currently currently = weatherEntity.getCurrently();

      String temperatureText;
      int tempInt;
      // The preference is stored as a string; parseBoolean gives Fahrenheit only for "true" in any
      // letter case, so any other value means Celsius.
      boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
      if (isFahrenheit) {
        tempInt = (int) Math.round(currently.getTemperature());
        temperatureText = tempInt + "°F (" + WeatherFormatter.translateSummary(currently.getSummary(), context) + ")";
        // Negative readings are moved above the positive range to pick the small icon's level:
        // -1°F becomes 141 and -130°F becomes 270, while values outside -130..-1 pass unchanged.
        // The text built above keeps the real value.
        if (-130 <= tempInt && tempInt <= -1) {
          tempInt = 140 - tempInt;
        }
      } else {
        tempInt = (int) Math.round(WeatherFormatter.toCelsius(currently.getTemperature()));
        temperatureText = tempInt + "°C (" + WeatherFormatter.translateSummary(currently.getSummary(), context) + ")";
        // The same remapping in Celsius: -1 becomes 61 and -60 becomes 120.
        if (-60 <= tempInt && tempInt <= -1) {
          tempInt = 60 - tempInt;
        }
      }
      if (isFahrenheit) {
        // The second argument is the drawable level for this icon, so it selects the temperature
        // image within the resource.
        builder.setSmallIcon(R.drawable.temp_image_f, tempInt);
      } else {
        builder.setSmallIcon(R.drawable.temp_image_c, tempInt);
      }
      int iconRes = WeatherFormatter.getWeatherIcon(currently.getSummary(), currently.getIcon(), false);
      customView.setTextViewText(R.id.tv_temperature, temperatureText);
      customView.setImageViewResource(R.id.iv_large_weather, iconRes);
    } else {
      customView.setTextViewText(R.id.tv_temperature, "--");
      customView.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
      builder.setSmallIcon(R.drawable.ic_cloudy_min);
    }

    Intent settingsIntent = new Intent(this, SettingActivity.class);
    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Tapping the notification opens the settings screen; FLAG_UPDATE_CURRENT replaces the extras
    // of an existing matching PendingIntent.
    builder.setContentIntent(PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));

    Intent refreshIntent = new Intent(this, ClockReceiver.class);
    // The refresh button sends a broadcast with this action to ClockReceiver.
    refreshIntent.setAction("REFRESH_ONGOING_NOTIFICATION");
    customView.setOnClickPendingIntent(R.id.iv_refresh_notification, PendingIntent.getBroadcast(this, PendingIntent.FLAG_UPDATE_CURRENT, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));

    builder.setAutoCancel(true);
    builder.setContent(customView);
    builder.setOngoing(true);
    // While refreshing, the static refresh button is hidden and the animated view takes its place.
    if (refreshing) {
      customView.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
      customView.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
    } else {
      customView.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
      customView.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
    }

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    assert notificationManager != null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // On Android 8.0 and later the channel must exist and the builder must carry its id, or the
      // notification is not shown. Creating an existing channel again leaves its importance
      // unchanged.
      NotificationChannel notificationChannel = new NotificationChannel("weather_ongoing_notification", getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
      builder.setChannelId("weather_ongoing_notification");
      notificationManager.createNotificationChannel(notificationChannel);
    }

    // built after the channel id is set so the notification carries it
    Notification notification = builder.build();
    // Plain assignment replaces every flag the builder set, so the notification ends up with only
    // the no-clear and ongoing flags, and a swipe or clear-all does not remove it.
    notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
    notificationManager.notify(1122, notification);
  }

  public boolean isTwelveHourFormat() {
    // Reads the stored string; only "true", in any letter case, gives 12-hour time.
    return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
  }


  // done refresh network

  @Override
  public void onResult(RequestType requestType, String data, String extra) {
    // Cleared before the redraw so the notification shows the refresh button and onHandleWork can
    // return.
    refreshing = false;
    if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
      // A response that fails to parse leaves weatherEntity null, so the redraw shows the
      // placeholders.
      weatherEntity = WeatherFormatter.parseWeatherEntity(data);
      updateNotification();

      // Only a parsed result is stamped with the current time and stored under the address id;
      // that timestamp feeds the 15-minute freshness check in refreshWeather on the next job.
      if (weatherEntity != null) {
        // lưu giá trị refresh vào database
        weatherEntity.setUpdatedTime(System.currentTimeMillis());
        if (address != null) {
          weatherEntity.setAddressFormatted(address.getFormatted_address());
          ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
        }
      }
    }
  }


  @Override
  public void onErrorResponse(VolleyError error) {
    // Network errors wait one second before clearing the flag and redrawing, so the refresh
    // animation stays visible for at least that long.
    handler.postDelayed(this::onRequestFailed, 1000);
  }

  private void onRequestFailed() {
    refreshing = false;
    updateNotification();
  }

  @Override
  public void onError(RequestType requestType, int code, String message) {
    // Request errors follow the same one-second delayed path as network errors.
    handler.postDelayed(this::onWeatherFailed, 1000);
  }

  private void onWeatherFailed() {
    refreshing = false;
    updateNotification();
  }
}
