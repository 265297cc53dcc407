/*
 * Binds hourly forecast entries into RecyclerView rows, each showing a time, an icon, a rounded
 * temperature and a precipitation chance. onCreateViewHolder and onBindViewHolder hand off to
 * createHourViewHolder and bindHourViewHolder. The time comes from each entry's epoch seconds
 * shifted by timeOffset, in a 24-hour or 12-hour pattern chosen at construction. The precipitation
 * chance is parsed from a string fraction and shown as a whole percent next to an icon for the
 * precipitation type.
 */
package com.weather.channel.weatherwourldapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.weather.listeners.MarkerListener;
import com.weather.channel.weatherwourldapp.weather.listeners.ViewToggleListener;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> {

    private ArrayList<DataHour> hours;
    private boolean twelveHour;
    private boolean fahrenheit;
    /**
     * Passed unchanged to DateFormatter.formatDateWithOffset for every row.
     */
    private int timeOffset = 0;
    /**
     * Stored at construction. Neither this field nor viewToggleListener is read by the code here.
     */
    private MarkerListener selectionListener;
    protected Context context;
    private ViewToggleListener viewToggleListener;

    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean fahrenheit, boolean twelveHour, ViewToggleListener viewToggleListener, MarkerListener markerListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.twelveHour = twelveHour;
        this.fahrenheit = fahrenheit;
        this.viewToggleListener = viewToggleListener;
        this.selectionListener = markerListener;
    }

    public HourlyForecastAdapter.HourViewHolder createHourViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hour_view, viewGroup, false);
        return new HourViewHolder(itemView);
    }

    public void bindHourViewHolder(HourViewHolder viewHolder, final int position) {

        DataHour hour = this.hours.get(position);
        viewHolder.iconView.setImageResource(WeatherFormatter.getWeatherIcon(hour.getSummary(), hour.getIcon(), true));
        // fahrenheit shows the delivered value. Otherwise toCelsius is applied first.
        // Either way the value is rounded, so 21.5 shows as "22".
        if (this.fahrenheit) {
            viewHolder.tempText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            viewHolder.tempText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(hour.getTemperature()))));
        }

        if (!this.twelveHour) {
            // getTime is in seconds. Multiplying by the long literal 1000L gives milliseconds in
            // long arithmetic, so large epoch values do not wrap; for example, 1,700,000,000 s
            // becomes 1,700,000,000,000 ms. "HH" gives hours 00 to 23.
            viewHolder.timeText.setText(com.weather.channel.weatherwourldapp.helpers.DateFormatter.formatDateWithOffset(hour.getTime() * 1000L, this.timeOffset, "HH:mm"));
        } else {
            // "hh:mm a" gives hours 01 to 12 followed by the locale's AM/PM marker.
            viewHolder.timeText.setText(com.weather.channel.weatherwourldapp.helpers.DateFormatter.formatDateWithOffset(hour.getTime() * 1000L, this.timeOffset, "hh:mm a"));
        }

        StringBuilder textBuilder = new StringBuilder();
        try {
            // A null probability is treated as "0". An empty or non-numeric string throws
            // NumberFormatException and also shows "0%". For example, "0.5" scales to 50.0 and
            // shows "50%".
            String precipValue = hour.getPrecipProbability();
            if (precipValue == null) {
                precipValue = "0";
            }
            float currentProbability = (Float.parseFloat(precipValue) * 100.0f);
            // Rounded, since a fraction such as "0.29" scales to just under 29: "0.257" becomes
            // 25.7, shown as "26%".
            textBuilder.append(Math.round(currentProbability));
        } catch (NumberFormatException e) {
            textBuilder.append("0");
        }
        textBuilder.append("%");
        // The icon depends only on the precipitation type, not on the probability, so a 0% hour
        // still gets the type's icon.
        viewHolder.rainIcon.setImageResource(WeatherFormatter.getPrecipIcon(hour.getPrecipType()));
        viewHolder.rainText.setText(textBuilder.toString());

    }

    @Override
    public int getItemCount() {
        return this.hours.size();
    }

    @Override
    public void onBindViewHolder(HourViewHolder viewholder, int position) {
        bindHourViewHolder(viewholder, position);
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHourViewHolder(viewGroup, viewType);
    }

    /**
     * Caches the row's views found by id. hourLayout is looked up but not used by the binding
     * code.
     */
    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView tempText;
        public ImageView iconView;
        public TextView rainText;
        public ImageView rainIcon;
        private LinearLayout hourLayout;

        public HourViewHolder(View itemView) {
            super(itemView);
            this.timeText = itemView.findViewById(R.id.tvHourItem);
            this.tempText = itemView.findViewById(R.id.tvTemperature);
            this.iconView = itemView.findViewById(R.id.iv_hourly_summary);

            this.rainText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            this.rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
            this.hourLayout = itemView.findViewById(R.id.ll_hour);
        }
    }
}
