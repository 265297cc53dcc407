package com.weather.channel.weatherwourldapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.DataUtils;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.adapters.AddressSearchAdapter;
import com.weather.channel.weatherwourldapp.adapters.LocationAdapter;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.Preference;
import com.weather.channel.weatherwourldapp.models.address.AddressLocation;
import com.weather.channel.weatherwourldapp.models.address.CurrentLocation;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.search.SearchAddress;
import com.weather.channel.weatherwourldapp.models.search.SearchAddressEntity;
import com.weather.channel.weatherwourldapp.network.UrlBuilder;
import com.weather.channel.weatherwourldapp.network.VolleyRequester;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Searches, adds, selects and removes cities. Callers start it for result with request code 110.
 * It answers RESULT_OK with KEY_ADDRESS_LIST_BE_CHANGED when the saved list changed and with
 * KEY_FORMATTED_ADDRESS naming the city picked; leaving without a change or a pick answers
 * RESULT_CANCELED.
 */
public class MyLocationActivity extends BaseActivity {
    public static final String KEY_ADDRESS_LIST_BE_CHANGED = "KEY_ADDRESS_LIST_BE_CHANGED";
    public static final String KEY_FORMATTED_ADDRESS = "KEY_FORMATTED_ADDRESS";

    private EditText searchText;
    private TextView emptyText;
    private ListView resultList;
    private RecyclerView savedList;
    private TextView selectText;
    private TextView deleteText;

    private final ArrayList<Address> results = new ArrayList<>();
    /**
     * The stored list of Preference, without the current location, so positions match the ones
     * Preference.removeDataBase expects.
     */
    private final ArrayList<Address> addresses = new ArrayList<>();
    private AddressSearchAdapter searchAdapter;
    private LocationAdapter locationAdapter;
    private boolean selectionMode = false;
    /**
     * Collects the extras of the answer; it is set as the result once something changes.
     */
    private final Intent result = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_location_title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> finish());
        searchText = findViewById(R.id.et_search_location);
        emptyText = findViewById(R.id.tv_location_not_found);
        resultList = findViewById(R.id.lv_search_location);
        savedList = findViewById(R.id.rv_my_location);
        selectText = findViewById(R.id.tv_select_location);
        deleteText = findViewById(R.id.tv_delete_location);

        addresses.addAll(Preference.getAddressList(this));
        locationAdapter = new LocationAdapter(this, addresses, false, this::onSavedAddressClicked, this::onAddressesChanged);
        savedList.setLayoutManager(new LinearLayoutManager(this));
        savedList.setAdapter(locationAdapter);
        searchAdapter = new AddressSearchAdapter(this, results, this::onSearchResultClicked);
        resultList.setAdapter(searchAdapter);

        selectText.setOnClickListener(view -> setSelectionMode(!selectionMode));
        deleteText.setOnClickListener(this::onDeleteClicked);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        search("");
    }

    /**
     * An empty key shows the empty state: searchLocal would match every stored city on it.
     */
    private void search(String key) {
        if (key.isEmpty()) {
            showResults(key, new ArrayList<>());
        } else {
            ApplicationModules.getInstance().searchLocal(this, key, this::onLocalSearchDone);
        }
    }

    /**
     * A name that nothing stored matches is asked of the place-search service.
     */
    private void onLocalSearchDone(String key, List<Address> data) {
        if (data.isEmpty()) {
            searchOnline(key);
        } else {
            onSearchDone(key, data);
        }
    }

    /**
     * The places found are saved as searched, then shown through the local search, which finds
     * them again under the same name.
     */
    @SuppressLint("CheckResult")
    private void searchOnline(String key) {
        new VolleyRequester().sendRequest(UrlBuilder.buildSearchAddressUrl(key), "SEARCH_ADDRESS", true, (ok, reply) -> {
            SearchAddress searchAddress = new SearchAddress();
            searchAddress.key = key;
            searchAddress.results = new ArrayList<>();
            CurrentLocation found = reply instanceof String ? DataUtils.parserObject((String) reply, CurrentLocation.class) : null;
            if (found != null && found.getResults() != null) {
                for (AddressLocation place : found.getResults()) {
                    SearchAddressEntity entity = new SearchAddressEntity();
                    entity.address_name = place.getFormatted_address();
                    entity.latitude = place.geometry.getLocation().getLat();
                    entity.longitude = place.geometry.getLocation().getLng();
                    searchAddress.results.add(entity);
                }
            }
            if (searchAddress.results.isEmpty()) {
                onSearchDone(key, new ArrayList<>());
                return;
            }
            ApplicationModules.getInstance().saveAddressSearched(this, searchAddress)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saved -> ApplicationModules.getInstance().searchLocal(this, key, this::onSearchDone),
                            error -> onSearchDone(key, new ArrayList<>()));
        });
    }

    private void onSearchDone(String key, List<Address> data) {
        // A result for a key the user has already typed past is dropped.
        if (key.equals(searchText.getText().toString().trim())) {
            showResults(key, data);
        }
    }

    /**
     * Matches replace the saved list on screen; without any, the saved list shows under the empty
     * state.
     */
    private void showResults(String key, List<Address> data) {
        results.clear();
        results.addAll(data);
        searchAdapter.notifyDataSetChanged();
        boolean found = !results.isEmpty();
        emptyText.setText(key.isEmpty() ? R.string.my_location_type_city : R.string.lbl_location_not_found);
        emptyText.setVisibility(found ? View.GONE : View.VISIBLE);
        resultList.setVisibility(found ? View.VISIBLE : View.GONE);
        savedList.setVisibility(found ? View.GONE : View.VISIBLE);
    }

    /**
     * A city not saved yet is saved and marks the list as changed; one already in the list is just
     * selected.
     */
    private void onSearchResultClicked(View view, int position, boolean longPress) {
        Address address = results.get(position);
        if (ApplicationModules.getAddressByName(this, address.getFormatted_address()) == null) {
            Preference.saveAddress(this, address);
            result.putExtra(KEY_ADDRESS_LIST_BE_CHANGED, KEY_ADDRESS_LIST_BE_CHANGED);
        }
        finishWithAddress(address.getFormatted_address());
    }

    private void onSavedAddressClicked(View view, int position, boolean longPress) {
        finishWithAddress(addresses.get(position).getFormatted_address());
    }

    private void finishWithAddress(String formattedAddress) {
        result.putExtra(KEY_FORMATTED_ADDRESS, formattedAddress);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Called by the adapter after a removal: the list is read again from storage, since a
     * multi-select removal leaves the adapter's list as it was.
     */
    private void onAddressesChanged() {
        addresses.clear();
        addresses.addAll(Preference.getAddressList(this));
        result.putExtra(KEY_ADDRESS_LIST_BE_CHANGED, KEY_ADDRESS_LIST_BE_CHANGED);
        setResult(RESULT_OK, result);
        if (selectionMode) {
            setSelectionMode(false);
        } else {
            locationAdapter.notifyDataSetChanged();
        }
    }

    private void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        locationAdapter.setSelectionMode(selectionMode);
        selectText.setText(selectionMode ? R.string.button_cancel : R.string.my_location_select);
        deleteText.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }

    /**
     * In selection mode the adapter removes every selected city and ignores the position.
     */
    private void onDeleteClicked(View view) {
        if (!locationAdapter.isSelectionEmpty()) {
            locationAdapter.confirmDelete(0);
        }
    }
}
