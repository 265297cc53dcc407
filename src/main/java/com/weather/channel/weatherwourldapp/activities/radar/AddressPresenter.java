/*
 * Keeps a cursor into the stored address list and pushes the address at that cursor to the
 * attached radar view. Each entry point reloads the list through ApplicationModules and moves
 * index, either by saved id, by formatted text, or one step forward or back with wraparound. It
 * then calls showAddressAt, which reloads the list again, clamps the index, records the shown
 * address's id in selectedId and notifies the view. Exceptions from id lookup or display are
 * swallowed, so a failure leaves the view unchanged.
 */
package com.weather.channel.weatherwourldapp.activities.radar;

import android.content.Context;

import com.weather.channel.weatherwourldapp.base.BasePresenter;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.models.location.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressPresenter extends BasePresenter<RadarView> {

    private Context context;
    /**
     * Starts at 0, so the first address is the default target before any selection.
     */
    private int index = 0;
    private String selectedId;
    private List<Address> addresses = new ArrayList<>();

    AddressPresenter(Context context, String selectedId) {
        this.selectedId = selectedId;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    void selectSavedAddress() {
        refreshAddresses();
        // selectedId must be non-null, since isEmpty is called on it. Without a match, index and
        // the view stay as they were.
        if (!selectedId.isEmpty() && addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address == null) continue;
                try {
                    String id = ApplicationModules.getAddressId(address);
                    // An exception for one entry skips that entry, and the search goes on with the
                    // next.
                    if (id.equals(selectedId)) {
                        index = i;
                        showAddressAt();
                        return;
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    private void refreshAddresses() {
        addresses = ApplicationModules.getAddressList(context);
        if (getView() == null || addresses == null) return;
        // Arrows show only with two or more addresses; with a null list or no view, the arrows
        // keep their previous state.
        if (addresses.size() > 1) {
            getView().setNavigationArrowsVisible(true);
        } else {
            getView().setNavigationArrowsVisible(false);
        }
    }

    private void showAddressAt() {
        try {
            if (addresses.isEmpty()) return;
            // Clamp example: with 3 addresses and index 5, index becomes 2.
            if (index >= addresses.size()) index = addresses.size() - 1;

            addresses = ApplicationModules.getAddressList(context);
            Address address = addresses.get(index);
            selectedId = ApplicationModules.getAddressId(address);

            if (getView() != null) {
                getView().onAddressSelected(address);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns an empty string when no addresses are stored.
     */
    String getFirstFormattedAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            return addresses.get(0).getFormatted_address();
        } else {
            return "";
        }
    }

    void selectAddress(String formattedAddress) {
        refreshAddresses();
        if (addresses == null || formattedAddress == null || getView() == null)
            return;

        // The first match wins. If none matches, index keeps its previous value and that address
        // is shown again.
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getFormatted_address().equals(formattedAddress)) {
                index = i;
                break;
            }
        }
        showAddressAt();
    }

    void showNext() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses == null || addresses.isEmpty()) return;
        if (getView() == null) return;

        // Wraps forward: with 3 addresses, index 2 goes to 0.
        if (index < addresses.size() - 1) {
            index = index + 1;
        } else {
            index = 0;
        }
        showAddressAt();
    }

    void showPrevious() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses == null || addresses.isEmpty()) return;
        if (getView() == null) return;

        // Wraps back: with 3 addresses, index 0 goes to 2.
        if (index > 0) {
            index = index - 1;
        } else {
            index = addresses.size() - 1;
        }
        showAddressAt();
    }
}
