/*
 * Fills a compact hourly strip with rows that show a time, a weather icon and a precipitation
 * percent, without a temperature. The adapter is declared with the raw RecyclerView.Adapter type,
 * so onBindViewHolder receives a generic holder and casts it to the StripViewHolder that
 * onCreateViewHolder produced. On every bind, the time column's width is reset from the twelveHour
 * flag, and the time text is formatted through DateFormatter.formatDateLocalized using the entry's
 * epoch seconds and timeOffset. The precipitation text follows the same parse-scale-round path as
 * the hourly forecast rows.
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

import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.fragments.WeatherHomeFragment;
import com.weather.channel.weatherwourldapp.helpers.DateFormatter;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.weather.listeners.MarkerListener;
import com.weather.channel.weatherwourldapp.weather.listeners.ViewToggleListener;

import java.util.ArrayList;

public class HourlyStripAdapter extends RecyclerView.Adapter {

    private ArrayList<DataHour> hours;
    private int timeOffset = 0;
    public int position = 0;
    private MarkerListener selectionListener;
    protected Context context;
    private ViewToggleListener viewToggleListener;
    private boolean twelveHour;
    private boolean fahrenheit;

    public HourlyStripAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean fahrenheit, boolean twelveHour, ViewToggleListener viewToggleListener, MarkerListener markerListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.twelveHour = twelveHour;
        this.fahrenheit = fahrenheit;
        this.viewToggleListener = viewToggleListener;
        this.selectionListener = markerListener;
    }

    public HourlyStripAdapter.StripViewHolder createStripViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hourly, viewGroup, false);
        return new StripViewHolder(itemView);
    }

    public void bindStripViewHolder(StripViewHolder viewHolder, final int position) {

        DataHour hour = this.hours.get(position);
        // This is the TextView's own params object. It is changed in place and then handed back
        // through setLayoutParams, so the new width takes effect.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.timeText.getLayoutParams();
        viewHolder.iconView.setImageResource(WeatherFormatter.getWeatherIcon(hour.getSummary(), hour.getIcon(), true));

        // 24-hour rows use a fixed 50dp time width. 12-hour rows take their width from
        // WeatherHomeFragment.hourItemWidthDp.
        if (!this.twelveHour) {
            // The 50 is in dp and is turned into pixels by UtilsLib.convertDPtoPixel. The width is
            // set on every bind, so a recycled row never keeps a width from the other mode.
            params.width = UtilsLib.convertDPtoPixel(context, 50);
            viewHolder.timeText.setText(DateFormatter.formatDateLocalized(context, hour.getTime() * 1000L, this.timeOffset, "HH:mm"));
        } else {
            params.width = UtilsLib.convertDPtoPixel(context, WeatherHomeFragment.hourItemWidthDp);
            // The 12-hour text is lowercased and all dots are removed, so a marker such as "P.M."
            // ends up as "pm". replaceAll takes a regex, so the dot is escaped; an unescaped "."
            // would match every character and leave an empty string.
            viewHolder.timeText.setText(DateFormatter.formatDateLocalized(context, hour.getTime() * 1000L, this.timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }

        // Reassigning the params asks the view to lay out again with the updated width.
        viewHolder.timeText.setLayoutParams(params);

        StringBuilder textBuilder = new StringBuilder();
        try {
            // Null becomes "0". An empty or unparsable string goes to the catch block and shows
            // "0%".
            String precipValue = hour.getPrecipProbability();
            if (precipValue == null) {
                precipValue = "0";
            }
            float currentProbability = (Float.parseFloat(precipValue) * 100.0f);
            // Rounded, since a fraction such as 0.29 scales to just under 29: 0.257 becomes 25.7
            // and is shown as "26%". Unparsable input falls to the catch and shows "0%".
            textBuilder.append(Math.round(currentProbability));
        } catch (NumberFormatException e) {
            textBuilder.append("0");
        }
        textBuilder.append("%");
        // The icon comes from the precipitation type alone, whatever the probability.
        viewHolder.rainIcon.setImageResource(WeatherFormatter.getPrecipIcon(hour.getPrecipType()));
        viewHolder.rainText.setText(textBuilder.toString());

    }

    @Override
    public int getItemCount() {
        return this.hours.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The cast holds because onCreateViewHolder returns only StripViewHolder instances to this
        // adapter.
        bindStripViewHolder((StripViewHolder) viewholder, position);
    }

    @Override
    public StripViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createStripViewHolder(viewGroup, viewType);
    }

    /**
     * Holds the row's views found once per inflated row. hourLayout is looked up but not touched
     * during binding.
     */
    public class StripViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageView iconView;
        private LinearLayout hourLayout;
        public TextView rainText;
        public ImageView rainIcon;

        public StripViewHolder(View itemView) {
            super(itemView);
            this.timeText = itemView.findViewById(R.id.tvHourItem);
            this.iconView = itemView.findViewById(R.id.ivIconHourly);
            this.hourLayout = itemView.findViewById(R.id.ll_hour);
            this.rainText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            this.rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
        }
    }
}
