/*
 * Binds a list of daily forecasts into RecyclerView rows, each showing a day name, a weather icon
 * and rounded minimum and maximum temperatures. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which hand off to createDayViewHolder and bindDayViewHolder. The holder looks
 * up the row's views once, and binding fills them from the DataDay at that position. The time zone
 * id and the fahrenheit flag are fixed at construction and apply to every row. When an item action
 * listener is supplied, the day name is underlined and a tap on it reports the row position to
 * that listener.
 */
package com.weather.channel.weatherwourldapp.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.weather.listeners.ItemActionListener;
import com.weather.channel.weatherwourldapp.weather.listeners.ViewToggleListener;

import java.util.ArrayList;

public class DailyTemperatureAdapter extends RecyclerView.Adapter<DailyTemperatureAdapter.DayViewHolder> {

    /**
     * Held by reference as passed in, with no copy. getItemCount and bindDayViewHolder read it
     * directly, so it must not be null.
     */
    private ArrayList<DataDay> days;
    protected Context context;
    private ViewToggleListener viewToggleListener;
    private ItemActionListener clickListener;
    /**
     * Passed to WeatherFormatter.formatDayName for every row, so day names follow this zone.
     */
    private String timeZoneId;
    /**
     * True shows temperatures as delivered. False routes each value through
     * WeatherFormatter.toCelsius before rounding.
     */
    private boolean fahrenheit;

    public DailyTemperatureAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, boolean fahrenheit, ViewToggleListener viewToggleListener, ItemActionListener itemActionListener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.fahrenheit = fahrenheit;
        this.viewToggleListener = viewToggleListener;
        this.clickListener = itemActionListener;
    }

    public DailyTemperatureAdapter.DayViewHolder createDayViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so item_day's layout params resolve against it. attachToRoot is
        // false because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_day, viewGroup, false);
        return new DayViewHolder(itemView);
    }

    public void bindDayViewHolder(DayViewHolder viewHolder, final int position) {

        final DataDay day = days.get(position);
        final String name = WeatherFormatter.formatDayName(day.getTime(), this.timeZoneId, this.context);
        // The underline is drawn only when a listener exists, which marks the name as tappable.
        // Without a listener the plain name is set.
        if (this.clickListener != null) {
            // The two-argument Html.fromHtml exists from API 24 (N), and older releases use the
            // one-argument form. The name is placed inside HTML, so any markup characters in it
            // are parsed rather than shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.dayText.setText(Html.fromHtml("<u>" + name + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.dayText.setText(Html.fromHtml("<u>" + name + "</u>"));
            }
        } else {
            viewHolder.dayText.setText(name);
        }

        // The icon is chosen from both the text summary and the icon code.
        viewHolder.iconView.setImageResource(WeatherFormatter.getWeatherIcon(day.getSummary(), day.getIcon(), true));
        // Math.round returns long. max/min decide the padding when fahrenheit is set, and
        // celsiusMax/celsiusMin decide it otherwise.
        long max = Math.round(day.getTemperatureMax());
        long min = Math.round(day.getTemperatureMin());

        long celsiusMax = Math.round(WeatherFormatter.toCelsius(day.getTemperatureMax()));
        long celsiusMin = Math.round(WeatherFormatter.toCelsius(day.getTemperatureMin()));
        // single-digit non-negative temperatures get a leading zero
        if (this.fahrenheit) {
            // With fahrenheit set, values are shown as delivered, without toCelsius.
            // Rounding happens before the padding test: 7.4 gives "07", 9.6 gives "10", and -2.6
            // gives "-3" (negatives are never padded).
            if (min < 10 && min >= 0)
                viewHolder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
            else
                viewHolder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            if (max < 10 && max >= 0)
                viewHolder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
            else
                viewHolder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
        } else {

            // Here both values pass through toCelsius before rounding. The padding test
            // uses the converted, rounded value, not the raw one.
            if (celsiusMax < 10 && celsiusMax >= 0)
                viewHolder.maxTempText.setText("0" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMax())));
            else
                viewHolder.maxTempText.setText("" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMax())));
            if (celsiusMin < 10 && celsiusMin >= 0)
                viewHolder.minTempText.setText("0" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMin())));
            else
                viewHolder.minTempText.setText("" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMin())));
        }

        // The lambda captures the position given at bind time. A tap forwards it through
        // onItemClicked.
        if (this.clickListener != null) {
            viewHolder.dayText.setOnClickListener(view -> this.onItemClicked(position, view));
        }
    }

    /**
     * Reports the tapped view and position to the listener, with false as the third argument.
     */
    private void onItemClicked(int position, View view) {
        if (this.clickListener != null) {
            this.clickListener.onItemAction(view, position, false);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return this.days.size();
    }

    @Override
    public void onBindViewHolder(DayViewHolder viewholder, int position) {
        bindDayViewHolder(viewholder, position);
    }

    @Override
    public DailyTemperatureAdapter.DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createDayViewHolder(viewGroup, viewType);
    }


    /**
     * Caches each row's views found by id, so rebinding a recycled row needs no further lookups.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public ImageView iconView;
        public RelativeLayout dayLayout;

        public DayViewHolder(View itemView) {
            super(itemView);
            this.dayText = itemView.findViewById(R.id.tvDayItem);
            this.minTempText = itemView.findViewById(R.id.tvMinTemperature);
            this.maxTempText = itemView.findViewById(R.id.tvMaxTemperature);
            this.iconView = itemView.findViewById(R.id.ivIconDay);
            this.dayLayout = itemView.findViewById(R.id.rl_day);
        }
    }
}
