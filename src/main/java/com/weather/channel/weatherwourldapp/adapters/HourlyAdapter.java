/*
 * Builds each row's view on demand from one of two caller-owned lists, chosen once at
 * construction. getView picks the row layout and binder by that choice, fills the row from one
 * DataDay or DataHour, and attaches a tap handler that opens the shared detail dialog for the
 * row's position. For hour rows the dialog also gets a moon phase, taken from setMoonPhase or else
 * from the first entry of the day list.
 */
package com.weather.channel.weatherwourldapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.fragments.WeatherDetailDialog;
import com.weather.channel.weatherwourldapp.helpers.DateFormatter;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.weather.SharedState;

import java.util.ArrayList;

/**
 * List rows for the hourly and daily screens. With SharedState.dayFragmentTag the rows are the
 * days (DataDay), otherwise the hours (DataHour). Tapping a row opens its detail dialog.
 * Temperatures arrive in Fahrenheit; times in seconds, shown at the place's offset.
 */
public class HourlyAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Object> hours;
    private final ArrayList<Object> days;
    private final String timeZoneId;
    private final int offset;
    private final boolean dayRows;
    private final boolean fahrenheit;
    private final boolean twelveHour;
    /**
     * One dialog instance serves every row's tap for the adapter's lifetime.
     */
    private final WeatherDetailDialog detailDialog = new WeatherDetailDialog();
    private String moonPhase;

    /**
     * The lists are kept, not copied, so later changes show after notifyDataSetChanged. Either
     * list may be null. offset is in milliseconds.
     */
    public HourlyAdapter(Context context, ArrayList<Object> hours, ArrayList<Object> days, String timeZoneId,
                         int offset, String fragmentTag, boolean fahrenheit, boolean twelveHour) {
        this.context = context;
        this.hours = hours;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.offset = offset;
        // Fixed here, so every call afterwards reads the same list and uses the same layout; any
        // tag other than dayFragmentTag selects hour rows.
        this.dayRows = SharedState.dayFragmentTag.equals(fragmentTag);
        this.fahrenheit = fahrenheit;
        this.twelveHour = twelveHour;
    }

    /**
     * The moon phase shown in an hour's detail dialog, as the numeric text of the day data. Until
     * one is set, the first given day's is used.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    /**
     * getCount, getItem and getView all go through this, so they always agree on which list is
     * shown.
     */
    private ArrayList<Object> rows() {
        return dayRows ? days : hours;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return rows() == null ? 0 : rows().size();
    }

    @Override
    public Object getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be reused as it is, because dayRows never changes and every row in
        // this adapter has the same layout.
        View view = convertView;
        if (dayRows) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_day, parent, false);
            }
            bindDay(view, (DataDay) getItem(position));
        } else {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_hour_view, parent, false);
            }
            bindHour(view, (DataHour) getItem(position));
        }
        // Set again on every bind, so a recycled view opens the detail for the position it shows
        // now, not the one it was first made for.
        view.setOnClickListener(v -> showDetail(position));
        return view;
    }

    /**
     * Views are looked up on each bind, since no holder is kept. Times are multiplied by 1000 to
     * get milliseconds, and "EEEE" gives the full weekday name.
     */
    private void bindDay(View view, DataDay day) {
        ((TextView) view.findViewById(R.id.tvDayItem)).setText(
                DateFormatter.formatDateLocalized(context, day.getTime() * 1000L, offset, "EEEE"));
        ((ImageView) view.findViewById(R.id.ivIconDay)).setImageResource(
                WeatherFormatter.getWeatherIcon(day.getSummary(), day.getIcon(), true));
        ((TextView) view.findViewById(R.id.tvMaxTemperature)).setText(formatTemperature(day.getTemperatureMax()));
        ((TextView) view.findViewById(R.id.tvMinTemperature)).setText(formatTemperature(day.getTemperatureMin()));
    }

    /**
     * "hh:mm a" shows 13:05 as 01:05 followed by the locale's afternoon marker, while "HH:mm"
     * keeps "13:05".
     */
    private void bindHour(View view, DataHour hour) {
        ((TextView) view.findViewById(R.id.tvHourItem)).setText(DateFormatter.formatDateWithOffset(
                hour.getTime() * 1000L, offset, twelveHour ? "hh:mm a" : "HH:mm"));
        ((ImageView) view.findViewById(R.id.iv_hourly_summary)).setImageResource(
                WeatherFormatter.getWeatherIcon(hour.getSummary(), hour.getIcon(), true));
        ((TextView) view.findViewById(R.id.tvTemperature)).setText(formatTemperature(hour.getTemperature()));

        // The probability is a fraction as text; null counts as 0 and the percentage is
        // rounded, so "0.257" shows "26%".
        String probability;
        try {
            // The product is a float, so Math.round gives an int, for example 0.257 * 100 = 25.7,
            // which rounds to 26.
            probability = Math.round(Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability()) * 100) + "%";
        } catch (NumberFormatException e) {
            // Text that is not a number shows as "0%" rather than breaking the row.
            probability = "0%";
        }
        ((TextView) view.findViewById(R.id.tv_hourly_rain_probability)).setText(probability);
        ((ImageView) view.findViewById(R.id.iv_hourly_rain_probability)).setImageResource(
                WeatherFormatter.getPrecipIcon(hour.getPrecipType()));
    }

    /**
     * In Fahrenheit mode 70.6 shows as "71". Otherwise the value is converted first and then
     * rounded, and no zero padding is added.
     */
    private String formatTemperature(double fahrenheitValue) {
        return String.valueOf(Math.round(fahrenheit ? fahrenheitValue : WeatherFormatter.toCelsius(fahrenheitValue)));
    }

    private void showDetail(int position) {
        if (dayRows) {
            // Day rows pass no hour and no moon phase to the dialog.
            detailDialog.showForecastItemDialog(context, (DataDay) getItem(position), null, offset, timeZoneId, null);
        } else {
            // A phase set through setMoonPhase takes precedence. Without one, the first day's
            // phase is used, and with no days the dialog gets null.
            String phase = moonPhase;
            if (phase == null && days != null && !days.isEmpty()) {
                phase = ((DataDay) days.get(0)).getMoonPhase();
            }
            detailDialog.showForecastItemDialog(context, null, (DataHour) getItem(position), offset, timeZoneId, phase);
        }
    }
}
