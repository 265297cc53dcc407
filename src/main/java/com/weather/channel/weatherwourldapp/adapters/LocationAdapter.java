/*
 * Lists saved addresses in a RecyclerView with two modes. In normal mode each row shows a delete
 * icon and a row tap goes to the ItemActionListener. In selection mode the icon is hidden and a
 * tap adds or removes the row's formatted address in selectedAddresses, which highlights the row.
 * Each deletion is confirmed in a dialog. Selection mode removes every selected address from
 * storage, and normal mode removes the tapped row from both the list and storage; either path then
 * calls LocationChangeListener.
 */
package com.weather.channel.weatherwourldapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.Preference;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.weather.listeners.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {

    private boolean selectionMode = false;
    private Context context;
    /**
     * Held by reference, so deleteAt also removes the entry from the caller's list.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private ItemActionListener clickListener;
    /**
     * Selection is keyed by formatted address text, so two addresses with the same text are
     * selected and highlighted together.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private LocationChangeListener changeListener;

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView infoText;
        private ImageView deleteIcon;
        private LinearLayout container;

        public LocationViewHolder(View view) {
            super(view);
            infoText = view.findViewById(R.id.tvInfoLocation);
            deleteIcon = view.findViewById(R.id.ivDelete);
            container = view.findViewById(R.id.ll_my_location);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LocationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Called after each confirmed deletion, in both modes.
     */
    public interface LocationChangeListener {
        void onAddressesChanged();
    }

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean selectionMode,
            ItemActionListener itemActionListener, LocationChangeListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.clickListener = itemActionListener;
        this.changeListener = changeListener;
    }

    /**
     * Returns the live list, not a copy, so callers see later toggles.
     */
    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the list; later toggles and clears act on the list passed in.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Switching mode in either direction empties the selection and rebinds every row so
        // highlights and delete icons match the new mode.
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    public LocationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(view);
    }

    public void bindViewHolder(final LocationViewHolder holder, final int position) {
        // The background is reset first because holders are recycled; otherwise a row reused from
        // a highlighted address would stay blue.
        holder.container.setBackgroundColor(Color.TRANSPARENT);
        if (selectionMode) {
            holder.deleteIcon.setVisibility(View.GONE);
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address()))
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }
        holder.infoText.setText(addresses.get(position).getFormatted_address());
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(position);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    clickListener.onItemAction(view, position, false);
                }
            }
        });
    }

    private void toggleSelection(String address) {
        // The contains check keeps each address in the list at most once, and the full rebind
        // below updates its highlight.
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        notifyDataSetChanged();
    }

    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In selection mode the captured position is ignored and the whole
                        // selection is deleted.
                        if (selectionMode) {
                            deleteSelected();
                        } else {
                            deleteAt(position);
                        }
                    }
                });
        // The cancel handler does nothing; the dialog closes on its own.
        builder.setNegativeButton(R.string.dialog_button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    private void deleteSelected() {
        // Addresses are removed from storage by their formatted text. The adapter's own list and
        // rows are not changed here, and only changeListener learns of the deletion.
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        changeListener.onAddressesChanged();
    }

    private void deleteAt(int position) {
        addresses.remove(position);
        // Storage is removed by the same index, so this relies on the storage order matching the
        // list order.
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        // Rebinding the rows from position onward gives their click listeners the shifted
        // positions; without it a tap would report the index the row had before the removal.
        notifyItemRangeChanged(position, addresses.size());
        changeListener.onAddressesChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
