/*
 * Builds and shows three modal weather popups: current conditions, an extended current-conditions
 * detail, and a single daily or hourly forecast entry. Each show method inflates its layout only
 * on its first call on an instance and caches the child views in fields. On every call it fills
 * those views from the given model, converting temperature, wind speed, pressure and precipitation
 * according to stored user preferences. The cached root view is then detached from any earlier
 * parent, placed into a newly created Dialog and shown at full width and content height, and its
 * close icon is rebound to dismiss that new dialog. isFahrenheit and isTimeFormat12h read the two
 * boolean preferences that all three methods consult.
 */
package com.weather.channel.weatherwourldapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.DateFormatter;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Precipitation;
import com.weather.channel.weatherwourldapp.models.Pressure;
import com.weather.channel.weatherwourldapp.models.WindSpeed;
import com.weather.channel.weatherwourldapp.models.weather.Currently;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;

import java.text.DecimalFormat;

/**
 * An instance holds inflated views, so it must be used on the UI thread. Those views keep the
 * Context of the call that first inflated them, and later calls made with another Context reuse
 * them.
 */
public class WeatherDetailDialog {

    /**
     * Child views of the layouts inflated by showCurrentlyDialog and showWeatherDetailDialog. Each
     * is assigned only inside its method's first-inflation block, so it stays null until that
     * method has run once on this instance.
     */
    private TextView hourText;
    private ImageView summaryIcon;
    private TextView summaryText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView rainProbabilityText;
    private TextView currentlyDateText;
    private TextView windText;
    private ImageView closeIcon;
    private View dialogContainer;
    /**
     * Root of the extended detail layout; while it is null, showWeatherDetailDialog inflates the
     * layout and runs the lookups for the detail fields.
     */
    private View detailView;
    private ImageView detailCloseIcon;
    private TextView pressureText;
    private TextView dewPointText;
    private TextView uvIndexText;
    private TextView cloudCoverText;
    private TextView humidityText;
    private TextView apparentTemperatureText;
    private ImageView weatherIcon;
    private TextView sunriseText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    private ImageView moonPhaseIcon;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    /**
     * Root of the current-conditions layout; its null check is the only thing that decides whether
     * showCurrentlyDialog runs its inflation and lookup block.
     */
    private View currentlyView;

    /**
     * Child views of the forecast-item layout, filled by showForecastItemDialog. Day and hour
     * entries share these views, so any view the running branch does not set keeps the text left
     * by the previous call.
     */
    View itemCloseIcon;
    LinearLayout temperatureLayout;
    LinearLayout minMaxLayout;
    TextView dayText;
    TextView windDirectionText;
    TextView itemMaxTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemTemperatureText;
    TextView itemPressureText;
    TextView itemCloudCoverText;
    TextView itemDewPointText;
    TextView windChillText;
    TextView windSpeedText;
    TextView itemPrecipitationText;
    TextView itemChanceOfRainText;
    TextView itemHumidityText;
    TextView dateText;
    TextView timeText;
    TextView itemSummaryText;
    /**
     * Root of the forecast-item layout; null until the first showForecastItemDialog call on this
     * instance.
     */
    private View itemView;
    TextView ozoneText;
    TextView itemUvIndexText;
    TextView itemMoonPhaseText;
    TextView itemTemperatureUnitText;
    ImageView itemWeatherIcon;

    /**
     * Readings come from currently, and today's min and max come from currentlyDay. The date and
     * hour shown are the current time formatted with timeOffsetMs, not the reading's own timestamp.
     */
    public void showCurrentlyDialog(Context context, Currently currently, int timeOffsetMs, DataDay currentlyDay) {
        // The layout is inflated with no parent and the lookups run once, so every later call
        // refreshes the same view objects instead of creating new ones.
        if (currentlyView == null) {
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);

            currentlyDateText = currentlyView.findViewById(R.id.tvDate);
            hourText = currentlyView.findViewById(R.id.tvHour);
            temperatureText = currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = currentlyView.findViewById(R.id.tv_rain_probability);
            windText = currentlyView.findViewById(R.id.tvWind);
            summaryText = currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = currentlyView.findViewById(R.id.iv_summary);
            closeIcon = currentlyView.findViewById(R.id.iv_close_dialog);
            dialogContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }
        // Any exception below, such as a null model or summary, is printed and swallowed. If it is
        // thrown before dialog.show(), no dialog appears and the caller is not told.
        try {
            // A view can have only one parent, and setContentView on a new Dialog fails if the
            // cached view is still attached to the container of an earlier dialog. Clearing that
            // parent's children frees the view for reuse.
            if (currentlyView.getParent() != null) {
                ((ViewGroup)currentlyView.getParent()).removeAllViews();
            }

            // The icon follows the model's icon code, but a summary containing "Humid"
            // (case-sensitive) replaces it with the humidity drawable. A null summary throws here
            // and ends in the catch below.
            int icon = WeatherFormatter.getWeatherIcon(currently.getIcon());
            if(currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
            summaryIcon.setImageResource(icon);
            currentlyDateText.setText(DateFormatter.formatDayAndDate(context, timeOffsetMs));
            // Uses "HH:mm" unless the 12-hour preference parses as true. A time of 14:05 therefore
            // shows as 14:05 here and as 02:05 with the locale's AM/PM marker in the other branch.
            if (!isTimeFormat12h(context)){
                hourText.setText(DateFormatter.formatNow(timeOffsetMs, "HH:mm"));
            } else {
                hourText.setText(DateFormatter.formatNow(timeOffsetMs, "hh:mm a"));
            }

            summaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));
            // The Fahrenheit branch rounds the stored readings as they are, while the Celsius
            // branch passes each one through WeatherFormatter.toCelsius before rounding. The model
            // values are therefore taken to be Fahrenheit.
            if (isFahrenheit(context)){
                temperatureText.setText("" + Math.round(currently.getTemperature()));
                minTemperatureText.setText("" + Math.round(currentlyDay.getTemperatureMin()));
                maxTemperatureText.setText("" + Math.round(currentlyDay.getTemperatureMax()));
                temperatureUnitText.setText("F");
            } else {
                // Only a rounded Celsius value from 1 to 9 gets a leading zero, so 7 shows as
                // "07". Zero, negative values, values of 10 and above, and every Fahrenheit value
                // are shown unpadded.
                if ((Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0)) {
                    temperatureText.setText("0" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText("" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
                }
                // Today's bounds are never padded, so a low of 7 shows as "7" even when the
                // current reading shows as "07".
                minTemperatureText.setText("" + Math.round(WeatherFormatter.toCelsius(currentlyDay.getTemperatureMin())));
                maxTemperatureText.setText("" + Math.round(WeatherFormatter.toCelsius(currentlyDay.getTemperatureMax())));
                temperatureUnitText.setText("C");
            }

            // Builds "(type) NN%" from the localized precipitation type name and the probability.
            // A type named Rain with probability "0.3" gives "(Rain) 30%".
            StringBuilder chanceOfRainBuilder = new StringBuilder();
            chanceOfRainBuilder.append("(");
            chanceOfRainBuilder.append(WeatherFormatter.getPrecipTypeName(context, currently.getPrecipType()));
            chanceOfRainBuilder.append(")");
            try {
                chanceOfRainBuilder.append(" ");
                // The probability arrives as a string fraction, and null counts as "0". The
                // percentage is rounded, since a float fraction such as 0.29 scales to just under
                // 29: "0.456" shows 46. Non-numeric text is caught and appends "0" after the space
                // already added.
                chanceOfRainBuilder.append(Math.round(Float.parseFloat(currently.getPrecipProbability() == null ? "0" :
                        currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRainBuilder.append("0");
            }
            chanceOfRainBuilder.append("%");
            rainProbabilityText.setText(chanceOfRainBuilder.toString().trim());

            StringBuilder windSpeedBuilder = new StringBuilder();

            // The wind unit preference defaults to Kmh, is compared with each enum's toString, and
            // is read again for every test. A stored value that matches none of the four units
            // falls to the last branch, which prints the reading unconverted with the distance_mi
            // label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())){
                windSpeedBuilder.append(String.valueOf(Math.round(WeatherFormatter.windSpeedToKmh(currently.getWindSpeed()))));
                windSpeedBuilder.append(" ");
                windSpeedBuilder.append(context.getString(R.string.distance_km));

            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
                windSpeedBuilder.append(String.valueOf(Math.round(WeatherFormatter.windSpeedToMs(currently.getWindSpeed()))));
                windSpeedBuilder.append(" ");
                windSpeedBuilder.append(context.getString(R.string.distance_ms));
            }  else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){
                windSpeedBuilder.append(String.valueOf(Math.round(WeatherFormatter.windSpeedToKnot(currently.getWindSpeed()))));
                windSpeedBuilder.append(" ");
                windSpeedBuilder.append(context.getString(R.string.distance_knot));
            } else if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedBuilder.append(String.valueOf(Math.round(WeatherFormatter.windSpeedToFts(currently.getWindSpeed()))));
                windSpeedBuilder.append(" ");
                windSpeedBuilder.append(context.getString(R.string.distance_fts));
            } else {
                windSpeedBuilder.append(String.valueOf(Math.round(currently.getWindSpeed())));
                windSpeedBuilder.append(" ");
                windSpeedBuilder.append(context.getString(R.string.distance_mi));
            }
            // The wind line carries the direction and then the speed; the rain line keeps the
            // chance of rain set above.
            windText.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            // append adds to the direction set just above, giving for example "<direction> 12 <km
            // label>". The setText has to come first, or the speed would follow whatever text the
            // previous call left in this view.
            windText.append(" " + windSpeedBuilder.toString());


            // A new Dialog is built on every call while the content view is reused. The close
            // handler below is therefore rebound so that it captures this call's dialog.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // The attributes are changed after show(). Copying the live ones first means only
            // width, height and gravity change: the window fills the width, takes its content's
            // height and is centered.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // Rebinding replaces the listener from the previous call, so the icon dismisses only
            // the newest dialog. A failure to dismiss is logged, not thrown.
            closeIcon.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fills the extended current-conditions layout from currently, and takes sunrise, sunset and
     * moon phase from the first day in weatherEntity's daily list, formatted with timeOffsetMs.
     * That list must be non-empty and its moon phase must parse as a double. Otherwise the outer
     * catch logs the error, and no dialog is shown, because every read happens before show().
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity, Currently currently, int timeOffsetMs) {
        // Inflated and looked up once per instance, in the same way as the current-conditions
        // layout.
        if (detailView == null) {
            detailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);

            humidityText = detailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = detailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = detailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = detailView.findViewById(R.id.tvWillHome);
            sunriseText = detailView.findViewById(R.id.tvSunrise);
            dewPointText = detailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = detailView.findViewById(R.id.tvCloudCover);
            uvIndexText = detailView.findViewById(R.id.tv_uv_index);
            pressureText = detailView.findViewById(R.id.tvPressure);
            sunsetText = detailView.findViewById(R.id.tvSunset);
            moonPhaseText = detailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = detailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = detailView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = detailView.findViewById(R.id.iv_close_dialog);

        }
        try {
            if (detailView.getParent() != null) {
                ((ViewGroup)detailView.getParent()).removeAllViews();
            }
            int icon = WeatherFormatter.getWeatherIcon(currently.getIcon());
            if(currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }

            // Cloud cover and humidity are fractions scaled to whole percents, so 0.374 gives 37
            // and the text "37%".
            cloudCoverText.setText(String.valueOf((Math.round(currently.getCloudCover()*100.0)) + "%"));
            weatherIcon.setImageResource(icon);
            humidityText.setText(String.valueOf((Math.round(currently.getHumidity()*100.0)) + "%"));
            // Dew point and feels-like temperature follow the same unit rule as the
            // current-conditions dialog, rounded and never zero-padded.
            if (isFahrenheit(context))
            {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature()))));
            }

            // The pattern keeps at least one integer digit and up to six decimals and drops
            // trailing zeros, so 0.1234567 gives "0.123457" and 2.0 gives "2". The decimal
            // separator follows the default locale. Unless the preference is mm, the raw intensity
            // is shown with the unit_in label.
            DecimalFormat numberFormat = new DecimalFormat("#0.######");
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())){
                precipitationText.setText(String.valueOf(numberFormat.format(WeatherFormatter.precipitationToMm(currently.getPrecipIntensity()))) + " " + context.getString(R.string.unit_mm));
            } else {
                precipitationText.setText(numberFormat.format(currently.getPrecipIntensity()) + " "+ context.getString(R.string.unit_in));
            }
            // The pressure preference defaults to mbar. The mmHg and inHg readings are converted
            // and rounded to whole numbers. For hPa, mbar and any unrecognised value, the rounded
            // raw reading is shown, and only the unit label differs.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())){
                pressureText.setText(String.valueOf(Math.round(WeatherFormatter.pressureToMmHg(currently.getPressure())))+ " " +context.getString(R.string.unit_mmHg));
            } else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherFormatter.pressureToInHg(currently.getPressure())))+ " "+ context.getString(R.string.unit_inHg));
            } else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure()))+ " "+ context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " "+ context.getString(R.string.unit_mbar));
            }
            // The cast truncates the number toward zero, while the level label is looked up from
            // the unrounded value. A reading of 6.8 therefore shows "6" with whatever level
            // WeatherFormatter assigns to 6.8.
            int uvIndex = (int) currently.getUvIndex();
            String uvLabel = WeatherFormatter.getUvIndexLevel(context, currently.getUvIndex());
            uvIndexText.setText(uvIndex +" ("+ uvLabel  +")");

            // Same construction, null handling and error handling as the rain chance in
            // showCurrentlyDialog.
            StringBuilder chanceOfRainBuilder = new StringBuilder();
            chanceOfRainBuilder.append("(");
            chanceOfRainBuilder.append(WeatherFormatter.getPrecipTypeName(context, currently.getPrecipType()));
            chanceOfRainBuilder.append(")");
            try {
                chanceOfRainBuilder.append(" ");
                chanceOfRainBuilder.append(Math.round(Float.parseFloat(currently.getPrecipProbability() == null ? "0" :
                        currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRainBuilder.append("0");
            }
            chanceOfRainBuilder.append("%");
            chanceOfRainText.setText(chanceOfRainBuilder.toString().trim());

            if (!isTimeFormat12h(context)) {
                // The times are scaled from seconds to milliseconds. The long literal makes the
                // product long even if the getter returns int, where a value such as 1,700,000,000
                // times 1000 would overflow. get(0) throws on an empty daily list, and the catch
                // below handles it.
                sunriseText.setText(DateFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMs, "HH:mm"));
                sunsetText.setText(DateFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMs, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMs, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMs, "hh:mm a"));
            }
            // The moon phase arrives as text and is parsed twice, once for the name and once for
            // the icon. Null or non-numeric text throws, the catch below logs it, and the dialog
            // is not shown.
            moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Shown and sized the same way as the current-conditions dialog, with this dialog's
            // close handler bound to its own icon.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            detailCloseIcon.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            }));

        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Shows one forecast entry: a non-null dataDay wins and dataHour is then ignored; otherwise
     * dataHour is shown. When both are null, only the default icon is set and the views keep their
     * previous or layout-default content. timezoneId is read only for a day and moonPhase only for
     * an hour. No try block surrounds this body, so a parse failure or null field throws to the
     * caller before any dialog is shown.
     */
    public void showForecastItemDialog(Context context, DataDay dataDay, DataHour dataHour, int timeOffsetMs, String timezoneId, String moonPhase) {
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);

            itemSummaryText = itemView.findViewById(R.id.tv_summary_item);
            timeText = itemView.findViewById(R.id.tvTimeHour);
            dateText = itemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = itemView.findViewById(R.id.tvHumidity);
            itemChanceOfRainText = itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = itemView.findViewById(R.id.tvPrecipitation);
            windSpeedText = itemView.findViewById(R.id.tvWidSpeed);
            windChillText = itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = itemView.findViewById(R.id.ivWeather);
            itemTemperatureText = itemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = itemView.findViewById(R.id.tvMaxTemperature);
            windDirectionText = itemView.findViewById(R.id.tvWindDrect);
            dayText = itemView.findViewById(R.id.tvDay);
            itemTemperatureUnitText = itemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = itemView.findViewById(R.id.llTemperature);
            minMaxLayout = itemView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = itemView.findViewById(R.id.tv_moon_phases);
            itemCloseIcon = itemView.findViewById(R.id.iv_close_dialog);

        }

        // Allows at most five decimals, against six in the extended detail dialog, so 0.1234567
        // gives "0.12346".
        DecimalFormat numberFormat = new DecimalFormat("#0.#####");

        // The default icon. Whichever branch runs replaces it, so it remains only when both
        // entries are null.
        int icon = R.drawable.ic_cloudy_max;
        if (dataDay != null) {
            // Day mode shows the day label and the min/max row and hides the single-temperature
            // row, and the hour branch reverses all three. Each branch has to set all of them
            // because the views are shared between calls.
            dayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxLayout.setVisibility(View.VISIBLE);

            if (isFahrenheit(context)) {
                // For a day, the feels-like field shows the day's maximum apparent temperature.
                // The Celsius branch converts each value before rounding.
                windChillText.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            } else {
                windChillText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataDay.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataDay.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataDay.getTemperatureMin()))));
            }
            // Same unit rule as the extended dialog, but with the five-decimal format, so a raw 0
            // shows as "0" followed by the unit label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())){
                itemPrecipitationText.setText(String.valueOf(numberFormat.format(WeatherFormatter.precipitationToMm(dataDay.getPrecipIntensity())) + " "+context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(numberFormat.format(dataDay.getPrecipIntensity()) + " "+context.getString(R.string.unit_in));
            }
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())){
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.pressureToMmHg(dataDay.getPressure()))) + " "+ context.getString(R.string.unit_mmHg));
            } else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.pressureToInHg(dataDay.getPressure()))) + " "+ context.getString(R.string.unit_inHg));
            } else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure()))+ " "+ context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())) + " "+ context.getString(R.string.unit_mbar));
            }
            // Same wind unit fallback as the current-conditions dialog: a stored unit that is not
            // recognised shows the raw speed with the distance_mi label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())){
                windSpeedText.setText(String.valueOf(Math.round(WeatherFormatter.windSpeedToKmh(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
                windSpeedText.setText(String.valueOf(Math.round(WeatherFormatter.windSpeedToMs(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_ms));
            }  else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){
                windSpeedText.setText(String.valueOf(Math.round(WeatherFormatter.windSpeedToKnot(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_knot));
            } else if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherFormatter.windSpeedToFts(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_fts));
            } else {
                windSpeedText.setText(String.valueOf(Math.round(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_mi));
            }
            int uvIndex = (int) dataDay.getUvIndex();
            String uvLabel = WeatherFormatter.getUvIndexLevel(context, dataDay.getUvIndex());
            itemUvIndexText.setText(uvIndex + " ("+ uvLabel + ")");
            // In both branches of this method, cloud cover and humidity put a space before the
            // percent sign, so 0.5 gives "50 %".
            itemCloudCoverText.setText(String.valueOf(Math.round(dataDay.getCloudCover() * 100.0)) + " " + "%");

            String dayAndDate = WeatherFormatter.getDayAndDate(dataDay.getTime(), timezoneId, context);

            itemSummaryText.setText(WeatherFormatter.translateSummary(dataDay.getSummary(), context));
            // The day label is blanked. The date line carries day and date formatted with
            // timezoneId, while the time line uses the int timeOffsetMs.
            dayText.setText("");
            dateText.setText(dayAndDate);
            // Here the pattern comes from WeatherFormatter.getTimePattern, not from
            // isTimeFormat12h as in the hour branch.
            timeText.setText(DateFormatter.formatDateLocalized(context, dataDay.getTime() * 1000L, timeOffsetMs, WeatherFormatter.getTimePattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round(dataDay.getHumidity() * 100.0)) + " " + "%");
            itemTemperatureText.setVisibility(View.GONE);
            windDirectionText.setText(WeatherFormatter.getWindDirection(dataDay.getWindBearing(), context));
            // The day's own moon phase string is parsed here. Null or non-numeric text throws out
            // of the method, because no catch surrounds it.
            itemMoonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));

            StringBuilder chanceOfRainBuilder = new StringBuilder();
            chanceOfRainBuilder.append("(");
            chanceOfRainBuilder.append(WeatherFormatter.getPrecipTypeName(context, dataDay.getPrecipType()));
            chanceOfRainBuilder.append(")");
            try {
                chanceOfRainBuilder.append(" ");
                chanceOfRainBuilder.append(Math.round(Float.parseFloat(dataDay.getPrecipProbability() == null ? "0" :
                        dataDay.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRainBuilder.append("0");
            }
            chanceOfRainBuilder.append("%");
            itemChanceOfRainText.setText(chanceOfRainBuilder.toString().trim());
            // The ozone value is concatenated as the model returns it, without rounding, and
            // followed by the unit_dobson label.
            ozoneText.setText(dataDay.getOzone() + " "+ context.getString(R.string.unit_dobson));
            icon = WeatherFormatter.getWeatherIcon(dataDay.getIcon());
            // The same case-sensitive "Humid" override as in the other dialogs. A null summary
            // throws here, out of the method.
            if(dataDay.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }

        } else if (dataHour != null) {
            dayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            minMaxLayout.setVisibility(View.GONE);
            // A day shown before on this instance hid the temperature.
            itemTemperatureText.setVisibility(View.VISIBLE);

            // For an hour, the feels-like field shows the hour's apparent temperature. The unit
            // letter beside the single temperature is set only in this branch.
            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                windChillText.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                itemTemperatureUnitText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataHour.getDewPoint()))));
                windChillText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataHour.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataHour.getTemperature()))));
                itemTemperatureUnitText.setText("C");
            }

            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())){
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.pressureToMmHg(dataHour.getPressure())))+ " " +context.getString(R.string.unit_mmHg));
            } else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.pressureToInHg(dataHour.getPressure())))+ " "+ context.getString(R.string.unit_inHg));
            } else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure()))+ " "+ context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " "+ context.getString(R.string.unit_mbar));
            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())){
                itemPrecipitationText.setText(String.valueOf(numberFormat.format(WeatherFormatter.precipitationToMm(dataHour.getPrecipIntensity())) + " "+context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(numberFormat.format(dataHour.getPrecipIntensity()) + " "+context.getString(R.string.unit_in));
            }
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())){
                windSpeedText.setText(String.valueOf(Math.round(WeatherFormatter.windSpeedToKmh(dataHour.getWindSpeed()))) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
                windSpeedText.setText(String.valueOf(Math.round(WeatherFormatter.windSpeedToMs(dataHour.getWindSpeed()))) + " " + context.getString(R.string.distance_ms));
            }  else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){
                windSpeedText.setText(String.valueOf(Math.round(WeatherFormatter.windSpeedToKnot(dataHour.getWindSpeed()))) + " " + context.getString(R.string.distance_knot));
            } else if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherFormatter.windSpeedToFts(dataHour.getWindSpeed()))) + " " + context.getString(R.string.distance_fts));
            } else {
                windSpeedText.setText(String.valueOf(Math.round(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_mi));
            }

            int uvIndex = (int) dataHour.getUvIndex();
            String uvLabel = WeatherFormatter.getUvIndexLevel(context, dataHour.getUvIndex());
            itemUvIndexText.setText(uvIndex + " ("+ uvLabel + ")");

            // The hour time uses the 12-hour preference directly and picks between "HH:mm" and
            // "hh:mm a".
            if (!isTimeFormat12h(context)) {
                timeText.setText(DateFormatter.formatDateLocalized(context, dataHour.getTime() * 1000L, timeOffsetMs, "HH:mm"));
            } else {
                timeText.setText(DateFormatter.formatDateLocalized(context, dataHour.getTime() * 1000L, timeOffsetMs, "hh:mm a"));
            }
            itemSummaryText.setText(WeatherFormatter.translateSummary(dataHour.getSummary(), context));
            // The date line is formatted with formatDateSystem and the numeric offset, not with
            // the timezone id used for days.
            dateText.setText(DateFormatter.formatDateSystem(context, dataHour.getTime() * 1000L, timeOffsetMs));
            itemCloudCoverText.setText(String.valueOf(Math.round(dataHour.getCloudCover() * 100.0)) + " " + "%");
            itemHumidityText.setText(String.valueOf(Math.round(dataHour.getHumidity() * 100.0)) + " " + "%");
            windDirectionText.setText(WeatherFormatter.getWindDirection(dataHour.getWindBearing(), context));
            // This branch reads no phase from dataHour, so it parses the caller's moonPhase
            // string. Null or non-numeric text throws out of the method.
            itemMoonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase), context));

            StringBuilder chanceOfRainBuilder = new StringBuilder();
            chanceOfRainBuilder.append("(");
            chanceOfRainBuilder.append(WeatherFormatter.getPrecipTypeName(context, dataHour.getPrecipType()));
            chanceOfRainBuilder.append(")");
            try {
                chanceOfRainBuilder.append(" ");
                chanceOfRainBuilder.append(Math.round(Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" :
                        dataHour.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRainBuilder.append("0");
            }
            chanceOfRainBuilder.append("%");
            itemChanceOfRainText.setText(chanceOfRainBuilder.toString().trim());
            ozoneText.setText(dataHour.getOzone() + " "+ context.getString(R.string.unit_dobson));
            icon = WeatherFormatter.getWeatherIcon(dataHour.getIcon());
            if(dataHour.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }

        }

        // Set after the branches so that both modes, and the case where both entries are null,
        // show an icon.
        itemWeatherIcon.setImageResource(icon);

        // This method detaches the view after filling it, while the other two detach first. Either
        // order works, as long as the view is detached before setContentView.
        if (itemView.getParent() != null)  {
            ((ViewGroup)itemView.getParent()).removeAllViews();
        }
        // Same per-call Dialog, full-width centered window and close-icon rebinding as the other
        // two methods, here written as a lambda.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        itemCloseIcon.setOnClickListener(v -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        });
    }

    /**
     * True only when the stored string is "true" in any letter case. Null or any other string
     * gives false, so Celsius is the default.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * Same parsing as isFahrenheit: only "true", in any letter case, selects the 12-hour patterns,
     * and anything else selects 24-hour "HH:mm".
     */
    public boolean isTimeFormat12h(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
