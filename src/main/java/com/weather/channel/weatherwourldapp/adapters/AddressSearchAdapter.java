/*
 * Fills a list with one row per address, showing its formatted text, and reports row taps to an
 * ItemActionListener with the row's position and false. Rows are reused: a new row gets a holder
 * stored in its tag, and a recycled row takes the holder back from the tag. The address list is
 * held by reference, so changes the caller makes show once the list is redrawn.
 */
package com.weather.channel.weatherwourldapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.weather.listeners.ItemActionListener;

import java.util.ArrayList;

public class AddressSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Address> addresses;
    private ItemActionListener listener;


    public AddressSearchAdapter(Context context, ArrayList<Address> addresses, ItemActionListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AddressViewHolder holder;
        if (view == null) {
            holder = new AddressViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout params from the XML are not applied.
            view = inflater.inflate(R.layout.item_search_location, null);
            holder.addressText = view.findViewById(R.id.tv_info_location_search);
            holder.itemLayout = view.findViewById(R.id.ll_item_search);
            view.setTag(holder);
        } else {
            holder = (AddressViewHolder) view.getTag();
        }

        Address address = addresses.get(position);

        holder.addressText.setText(address.getFormatted_address());
        // The listener is set on every bind so a recycled row reports its current position rather
        // than the one it was created for.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemAction(view, position, false);
            }
        });
        return view;

    }

    public class AddressViewHolder {
        LinearLayout itemLayout;
        TextView addressText;
    }
}
