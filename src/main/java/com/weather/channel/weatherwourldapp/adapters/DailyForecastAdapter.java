/*
 * Shows one row per forecast day in a RecyclerView: the short weekday name in the location's time
 * zone, a weather icon, the rain probability as a whole percentage and a precipitation-type icon.
 * Taps on the weekday label go to the optional ItemActionListener with the row's position and
 * false. The day list and time zone are fixed at construction, and the list is held by reference.
 */
package com.weather.channel.weatherwourldapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.weather.listeners.ItemActionListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<DataDay> days;
    /**
     * Passed to WeatherFormatter so weekday names follow the forecast location rather than the
     * device.
     */
    private String timeZone;

    /**
     * May be null; taps are then ignored.
     */
    private ItemActionListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DailyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {

        public TextView dayOfWeekText;
        public ImageView summaryIcon;
        public TextView rainProbabilityText;
        public ImageView rainTypeIcon;

        public DailyViewHolder(View view) {
            super(view);
            dayOfWeekText = view.findViewById(R.id.tv_day_of_week);
            summaryIcon = view.findViewById(R.id.iv_summary);
            rainProbabilityText = view.findViewById(R.id.tv_hourly_rain_probability);
            rainTypeIcon = view.findViewById(R.id.iv_hourly_rain_probability);
        }
    }

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, ItemActionListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.clickListener = clickListener;
    }

    public DailyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false);
        return new DailyViewHolder(view);
    }

    public void bindViewHolder(DailyViewHolder holder, final int position) {
        DataDay day = days.get(position);
        // getTime holds seconds. Multiplying by 1000L gives milliseconds as a long, so large
        // timestamps cannot overflow int arithmetic. "EEE" is the pattern used for the weekday
        // label.
        String dayOfWeekString = WeatherFormatter.formatTime(day.getTime() * 1000L, timeZone,
                "EEE");
        holder.dayOfWeekText.setText(dayOfWeekString);

        // The third argument passed to getWeatherIcon is always true here.
        holder.summaryIcon.setImageResource(WeatherFormatter.getWeatherIcon(day.getSummary(), day.getIcon(), true));

        StringBuilder precipProbabilityString = new StringBuilder();

        // The probability is a 0–1 fraction. The percentage is rounded, so "0.5" gives 50 and
        // "0.257" gives 26. Null counts as "0", and unparsable text yields "0%".
        try {
            int precipitationProbability = Math.round(Float.parseFloat(day.getPrecipProbability() == null ?
                    "0" : day.getPrecipProbability()) * 100);
            precipProbabilityString.append(precipitationProbability);
        } catch (NumberFormatException e) {
            precipProbabilityString.append("0");
        }
        precipProbabilityString.append("%");
        holder.rainTypeIcon.setImageResource(WeatherFormatter.getPrecipIcon(day.getPrecipType()));
        holder.rainProbabilityText.setText(precipProbabilityString.toString());

        // The listener is set on every bind so recycled rows report their current position; the
        // position is captured at bind time, so rows must be rebound if items move.
        holder.dayOfWeekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemAction(view, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

}
