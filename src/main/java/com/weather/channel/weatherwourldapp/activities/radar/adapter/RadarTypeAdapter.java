/*
 * Shows radar types as grid cells and highlights the one whose type matches selectedType, ignoring
 * case; a tap on any cell is forwarded to the listener. Every cell uses one layout and one view
 * type. The list passed to the constructor is stored, not copied, so that list defines the count
 * and order of cells. Selection changes go through setSelectedType, which redraws every cell so
 * the old highlight is cleared.
 */
package com.weather.channel.weatherwourldapp.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.activities.radar.menu.RadarTypeListener;
import com.weather.channel.weatherwourldapp.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private RadarTypeListener listener;
    private String selectedType;
    private List<RadarType> radarTypes;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RadarTypeViewHolder instances.
        bindViewHolder((RadarTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String type) {
        selectedType = type;
        // Rebinds every row, so the previously highlighted cell reverts and the new one is drawn
        // active.
        notifyDataSetChanged();
    }

    public RadarTypeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(view);
    }

    public void bindViewHolder(RadarTypeViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);
        holder.titleView.setText(radarType.title);

        // The comparison ignores case, so "RADAR" matches "radar". A null selectedType matches no
        // row.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener is set on each bind because holders are reused; it captures the radarType
        // of the row being bound.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, because all rows share the item_menu_drop layout.
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        ViewGroup itemContainer;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            itemContainer = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
