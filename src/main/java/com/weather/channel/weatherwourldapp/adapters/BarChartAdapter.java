/*
 * Shows one vertical bar per day in a RecyclerView, labelled with that day's minimum and maximum
 * temperature. Binding writes the two labels and then sizes the bar image from the item's values.
 * A day whose maximum equals the overall max gets the full 165 dp bar, and cooler days get shorter
 * ones.
 */
package com.weather.channel.weatherwourldapp.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.models.BarChartItem;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BarChartItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BarChartViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Holds the two temperature labels and the bar image, looked up once per inflated row.
     */
    public class BarChartViewHolder extends RecyclerView.ViewHolder {

        public TextView maxTempView;
        public TextView minTempView;
        public ImageView chartView;

        public BarChartViewHolder(View view) {
            super(view);
            maxTempView = view.findViewById(R.id.tv_temp_max);
            minTempView = view.findViewById(R.id.tv_temp_min);
            chartView = view.findViewById(R.id.iv_chart_item_daily);
        }
    }

    public BarChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    public BarChartViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false);
        return new BarChartViewHolder(view);
    }

    public void bindViewHolder(BarChartViewHolder holder, int position) {
        StringBuilder tempMinText = new StringBuilder();
        StringBuilder tempMaxText = new StringBuilder();
        // Each label starts with a space that trim removes later. On Lollipop and above the degree
        // mark is added, so a minimum of 18 shows as "18ᵒ"; below Lollipop it shows as "18".
        tempMinText.append(" ").append(items.get(position).tempMin);
        tempMaxText.append(" ").append(items.get(position).tempMax);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tempMinText.append("ᵒ");
            tempMaxText.append("ᵒ");
        }

        holder.minTempView.setText(tempMinText.toString().trim());
        holder.maxTempView.setText(tempMaxText.toString().trim());
        setBarHeight(holder.chartView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setBarHeight(View view, BarChartItem item) {
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The bar is split into progressMax steps of 165 dp and loses one step per unit that
            // tempMax lies below max. With progressMax 20 and tempMax 5 below max, it keeps 15 of
            // 20 steps, three quarters of the full height. The division runs before the
            // multiplication.
            layoutParams.height = UtilsLib.convertDPtoPixel(context, 165) / item.progressMax *
                    (item.progressMax - (item.max - item.tempMax));
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
