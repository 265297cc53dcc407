/*
 * Keeps the app's persisted data in shared preferences: the address list with an optional
 * current-location entry first, famous and local city lists as Gson JSON, a cache of past search
 * results, and weather snapshots per address and per hour. saveAddressSearched stores each search
 * result under a latitude/longitude key and builds two index maps that point names and typed keys
 * at that key. searchLocal scans those indexes and both city lists with the word-start match of
 * isMatch on an io thread, then hands the combined list to a listener on the main thread. Weather
 * is stored whole per address id, and hourly entries sit under "<time>_<addressId>" keys that
 * removeWeatherData and clearOldDataOfHourlyWeather prune.
 */
package com.weather.channel.weatherwourldapp.database;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.FamousCity;
import com.weather.channel.weatherwourldapp.models.LocalCity;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;
import com.weather.channel.weatherwourldapp.models.location.Location;
import com.weather.channel.weatherwourldapp.models.search.SearchAddress;
import com.weather.channel.weatherwourldapp.models.search.SearchAddressEntity;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationModules {

    /**
     * Created lazily by getInstance; the static address helpers below work without it.
     */
    private static ApplicationModules applicationModules;
    /**
     * Preference key for one JSON object mapping each address id to its WeatherEntity, stored as a
     * JSON string value rather than a nested object.
     */
    private static final String WEATHER_DATA = "com.weather.channel.weatherwourldappWEATHER_DATA";
    /**
     * Preference key for one JSON object whose keys are "<time>_<addressId>" and whose values are
     * nested WeatherEntity objects; clearOldDataOfHourlyWeather reads the time part as seconds.
     */
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.weather.channel.weatherwourldappHOURLY_WEATHER_DATA_BY_TIME";
    /**
     * Search-result store: a JSON object from "<latitude>ll<longitude>" to the serialized result
     * entity, read back by searchAddressHaveBeenSearchedInLocal.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    /**
     * Index from the normalized typed key to one latitude/longitude key; a key holds only the last
     * result written for it.
     */
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    /**
     * Both city keys hold a whole Gson JSON array that each insert call overwrites.
     */
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ApplicationModules getInstance() {

        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }

        return applicationModules;
    }

    /**
     * The current-location entry always gets the literal "CURRENT_ADDRESS", others their trimmed
     * formatted address, matching what getAddressByName and getAddressById compare against. Any
     * exception, such as a null address, is logged and the empty string is returned.
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder addressId = new StringBuilder();

            if (address.isCurrentAddress == true)
                addressId.append("CURRENT_ADDRESS");
            else
                addressId.append(address.getFormatted_address());

            return addressId.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> addresses = new ArrayList<>();

            // With the current-location setting on, that entry always leads the list, ahead of the
            // saved addresses.
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context) == true) {
                Address currentAddress = getCurrentAddress(context);

                // With no stored location, or one without geometry, a new Address with only the
                // localized current-location text and the flag is used, so the slot still appears.
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.setFormatted_address(context.getString(R.string.txt_current_location));
                    currentAddress.isCurrentAddress = true;
                }

                addresses.add(currentAddress);
            }

            // Saved addresses follow in their stored order; positions here are shifted by one when
            // the current entry is present.
            addresses.addAll(Preference.getAddressList(context));

            DebugLog.logd("addresses: " + addresses.size());
            return addresses;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Linear scan over getAddressList: the first entry whose formatted address equals name wins,
     * and the name "CURRENT_ADDRESS" also selects the flagged current entry. Null context or name
     * gives null.
     */
    public static Address getAddressByName(Context context,String name) {
        if (context == null || name == null) {
            return null;
        }

        List<Address> addressList = getAddressList(context);

        if (addressList == null || addressList.isEmpty()) {
            return null;
        }

        for (Address address : addressList) {
            try {
                if (address == null) {
                    continue;
                } else if (address.getFormatted_address().equals(name)) {
                    return address;
                } else if (address.isCurrentAddress && name.equals("CURRENT_ADDRESS")) {
                    return address;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static Address getAddressById(Context context, String addressId) {
        if (context == null || addressId == null) {
            return null;
        }

        List<Address> addressList = getAddressList(context);

        // This id, matched ignoring case, reads the stored current address directly, so it gives
        // null when none is stored rather than the text-only entry getAddressList would build.
        if (addressId.equalsIgnoreCase("CURRENT_ADDRESS") == true) {
            return getCurrentAddress(context);
        }

        if (addressList == null || addressList.isEmpty()) {
            return null;
        }

        // Other ids are compared with the formatted address exactly, case and whitespace included.
        for (Address address : addressList) {
            if (address.getFormatted_address().equals(addressId)) {
                return address;
            }
        }
        return null;
    }

    /**
     * Loads the Address saved under KEY_OBJECT_ADDRESS and sets its current-address flag, which
     * getAddressId and getAddressByName rely on; null when nothing is stored or reading fails.
     */
    public static Address getCurrentAddress(Context context) {
        try {

            Type type = new TypeToken<Address>() {
            }.getType();

            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);

            if (currentAddress != null)
                currentAddress.isCurrentAddress = true;

            return currentAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces the stored local-city list with data as a JSON array; a null context or list leaves
     * the stored value untouched.
     */
    public void insertLocalCities(Context context, List<LocalCity> data) {
        if (context == null || data == null) return;

        Gson gson = new Gson();
        String citiesJson = gson.toJson(data);

        SharedPreference.setString(context, LOCAL_CITIES, citiesJson);
    }

    public void insertFamousCities(Context context, List<FamousCity> list) {

        if (context == null || list == null) return;
        Gson gson = new Gson();
        String cities = gson.toJson(list);

        DebugLog.logd("cities: "+list.size());

        SharedPreference.setString(context,FAMOUS_CITIES,cities);
    }

    /**
     * Gives an empty list when nothing is stored; only a JSON syntax error is caught here, leaving
     * data empty, while other exceptions propagate to the caller.
     */
    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> data = new ArrayList<>();

        if (context == null) return data;

        try {
            Gson gson = new Gson();
            String citiesJson = SharedPreference.getString(context, LOCAL_CITIES, "");

            if (!(citiesJson.isEmpty())) {
                Type objectType = new TypeToken<List<LocalCity>>() {}.getType();
                data = gson.fromJson(citiesJson, objectType);
            }
        } catch (JsonSyntaxException e) {}

        return data;
    }

    /**
     * Same read as getLocalCities, but any exception is logged and the list built so far, empty
     * unless parsing finished, is returned.
     */
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> cities = new ArrayList<>();

        if (context == null) {
            return cities;
        }

        try {
            Gson gson = new Gson();
            String cityJson = SharedPreference.getString(context,FAMOUS_CITIES,"");

            if (!(cityJson.isEmpty())) {
                Type objectType = new TypeToken<List<FamousCity>>() {}.getType();
                cities = gson.fromJson(cityJson, objectType);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return cities;
    }

    /**
     * Runs the search on an io thread and calls listener on the main thread with key passed back
     * beside the results. Results come in order: cached past searches, then famous cities, then
     * local cities, with no removal of duplicates across sources.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context context, String key,SearchLocalListener listener) {
        Observable.create(emitter -> {
            try {
                List<Address> results = new ArrayList<>();

                searchAddressHaveBeenSearchedInLocal(context,key,results);

                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);

                for (int i=0;i<famousCities.size();i++) {

                    // Example: a search_name of "new york" matches key "yo" (" new york" contains
                    // " yo") but not "ork". The key is normalized again on each pass.
                    if (isMatch(famousCities.get(i).search_name,WeatherFormatter.normalizeSearchKey(key))) {

                        Address address = new Address();

                        // Only the name and coordinates are copied; every other Address field
                        // stays at its default.
                        Location location
                                = new Location(famousCities.get(i).latitude,famousCities.get(i).longitude);

                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));

                        results.add(address);
                    }
                }

                for (int i=0;i<localCities.size();i++) {

                    if (isMatch(localCities.get(i).search_name,WeatherFormatter.normalizeSearchKey(key))) {

                        Address address = new Address();

                        Location location
                                = new Location(localCities.get(i).latitude,localCities.get(i).longitude);

                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));

                        results.add(address);
                    }

                }

                // One list holding all three sources is emitted.
                emitter.onNext(results);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    if (listener != null) {
                        listener.onSuccess(key,(List<Address>) result);
                    }

                }, error -> {
                    // A failure still reaches the listener as onSuccess with an empty list, so it
                    // never sees an error.
                    if (listener != null) {
                        listener.onSuccess(key,new ArrayList<>());
                    }
                });
    }

    /**
     * Collects latitude/longitude keys from both index maps whose names match key, deduplicated by
     * the HashSet, then rebuilds an Address with name and location from each entity in rootData.
     * Entries are appended to addresses in HashSet iteration order, not by relevance.
     */
    private void searchAddressHaveBeenSearchedInLocal(Context context,String key, List<Address> addresses) {
        try {
            JSONObject rootData = getAddressSearched(context);
            HashSet<String> addressIds = new HashSet<>();
            // Lấy key từ search_name
            // name > latlng
            String jAddressName = SharedPreference.getString(context,ADDRESS_NAME_SEARCH,"{}");
            // key_search > latlng
            String jKeySearch = SharedPreference.getString(context,ADDRESS_KEY_SEARCH,"{}");

            // Missing maps default to "{}", so a first run parses to empty objects and finds
            // nothing.
            JSONObject mapAddressName = new JSONObject(jAddressName);
            JSONObject mapKeySearch = new JSONObject(jKeySearch);

            Iterator<String> iterator = mapAddressName.keys();

            while (iterator.hasNext()) {
                String name = iterator.next();
                if (isMatch(name, WeatherFormatter.normalizeSearchKey(key))) {
                    // The value is a latitude/longitude key into rootData, not an address.
                    addressIds.add(mapAddressName.getString(name));
                }
            }

            iterator = mapKeySearch.keys();

            while (iterator.hasNext()) {
                String keyword = iterator.next();

                if (isMatch(keyword, WeatherFormatter.normalizeSearchKey(key))) {
                    addressIds.add(mapKeySearch.getString(keyword));
                }
            }

            DebugLog.loge("addressIds: "+addressIds);

            for (String addressId : addressIds) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    // A key absent from rootData throws JSONException, which skips only that
                    // entry.
                    SearchAddressEntity addressEntity = new Gson().fromJson(String.valueOf(rootData.getJSONObject(addressId)), type);

                    Address address = new Address();

                    Location location
                            = new Location(addressEntity.latitude,addressEntity.longitude);

                    address.setFormatted_address(addressEntity.address_name);
                    address.setGeometry(new Geometry(location));

                    addresses.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other failure, such as an unparsable index, leaves addresses with whatever was
            // appended before it.
            e.printStackTrace();
        }
    }

    /**
     * Both strings get a leading space and containment is tested, so keySearch must begin at the
     * start of key or right after a space. Example: key "New York" and search "yo" give " new
     * york" containing " yo", true; search "ork" gives false. Only keySearch is trimmed, and both
     * must be non-null.
     */
    private boolean isMatch(String key,String keySearch) {
        key = " "+key.toLowerCase();
        keySearch =" " + keySearch.toLowerCase().trim();
        return key.contains(keySearch);
    }

    // Phân tích key search ra và lưu vào hashmap ở dưới
    public Observable saveAddressSearched(Context context,SearchAddress searchAddress) {
        // A null context or searchAddress returns null rather than an Observable; otherwise
        // nothing is written until the caller subscribes.
        if (context == null || searchAddress == null) {
            return null;
        }

        return Observable.create(emitter -> {
            try {
                // With no results the stores are left as they were and true is still emitted.
                if (searchAddress.results != null) {

                    String jAddressSearched = SharedPreference.getString(context,ADDRESS_SEARCHED,"{}");
                    String jAddressName = SharedPreference.getString(context,ADDRESS_NAME_SEARCH,"{}");
                    String jKeySearch = SharedPreference.getString(context,ADDRESS_KEY_SEARCH,"{}");

                    JSONObject rootData = new JSONObject(jAddressSearched);
                    // name > latlng
                    JSONObject mapAddressName = new JSONObject(jAddressName);
                    // key_search > latlng
                    JSONObject mapKeySearch = new JSONObject(jKeySearch);

                    // Each result is keyed by latitude, "ll" and longitude, e.g. 21.03 and 105.85
                    // give "21.03ll105.85"; the same coordinates from a later search replace the
                    // stored entity.
                    for (int i=0;i<searchAddress.results.size();i++) {

                        String json = new Gson().toJson(searchAddress.results.get(i));
                        StringBuilder builder = new StringBuilder();
                        builder.append(searchAddress.results.get(i).latitude);
                        builder.append("ll");
                        builder.append(searchAddress.results.get(i).longitude);
                        rootData.put(builder.toString().trim(),new JSONObject(json));

                        // The normalized result name points at its coordinate key; a name seen
                        // before is repointed to the newest coordinates.
                        mapAddressName.put(WeatherFormatter.normalizeSearchKey(searchAddress.results.get(i).address_name),builder.toString().trim());
                        // The normalized typed key is rewritten for every result, so after the
                        // loop it points at the last result only: three results for "par" leave
                        // just the third under "par".
                        mapKeySearch.put(WeatherFormatter.normalizeSearchKey(searchAddress.key),builder.toString().trim());
                    }

                    DebugLog.logd("rootData: "+rootData);
                    DebugLog.logd("mapAddressName: "+mapAddressName);
                    DebugLog.logd("mapKeySearch: "+mapKeySearch);

                    // lưu dữ liệu đã search
                    SharedPreference.setString(context,ADDRESS_SEARCHED,rootData.toString());
                    // tìm kiếm theo tên
                    SharedPreference.setString(context,ADDRESS_NAME_SEARCH,mapAddressName.toString());
                    // tìm kiếm theo từ khóa
                    SharedPreference.setString(context,ADDRESS_KEY_SEARCH,mapKeySearch.toString());
                }

                // True is emitted after writing, or at once when there are no results.
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        });
    }

    /**
     * A null context or unreadable JSON yields an empty object, so lookups against it just find
     * nothing.
     */
    private JSONObject getAddressSearched(Context context) {
        if (context != null) {
            try {
                String json = SharedPreference.getString(context,ADDRESS_SEARCHED,"{}");
                return new JSONObject(json);
            } catch (Exception e) {}
        }
        return new JSONObject();
    }

    /**
     * Stamps weatherData with the current time, changing the caller's object, then stores its Gson
     * JSON under addressID, replacing any earlier entry. The whole map is reread and rewritten on
     * each call, and OutOfMemoryError is caught and logged along with other exceptions.
     */
    public void saveWeatherData(Context context, String addressID, WeatherEntity weatherData) {

        if (context == null || weatherData == null) {
            return;
        }

        try {
            String json = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonData = new JSONObject(json);

            DebugLog.loge("saveWeatherData: " + addressID);

            weatherData.setUpdatedTime(System.currentTimeMillis());

            jsonData.put(addressID, new Gson().toJson(weatherData));
            SharedPreference.setString(context, WEATHER_DATA, jsonData.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError e)
        {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns null when addressID has no entry, when context is null, or when reading fails; the
     * stored JSON string from saveWeatherData is parsed back through DataUtils.parserObject.
     */
    public WeatherEntity getWeatherData(Context context, String addressID) {

        if (context == null) {
            return null;
        }

        try {
            String json = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonData = new JSONObject(json);

            if (jsonData.has(addressID)) {
                DebugLog.logd("Exist data for: " + addressID);
                return DataUtils.parserObject(String.valueOf(jsonData.get(addressID)), WeatherEntity.class);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }catch (OutOfMemoryError e)
        {
            DebugLog.loge(e);
        }

        return null;
    }

    /**
     * Drops the weather kept under addressID, its hourly entries included.
     */
    public void removeWeatherData(Context context, String addressID) {
        try {
            JSONObject jsonData = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
            jsonData.remove(addressID);
            SharedPreference.setString(context, WEATHER_DATA, jsonData.toString());

            JSONObject hourlyData = new JSONObject(SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}"));
            // names() is null for an empty object, hence the null test in the loop condition; it
            // is a separate array, so removing keys inside the loop leaves it intact.
            JSONArray keys = hourlyData.names();
            for (int i = 0; keys != null && i < keys.length(); i++) {
                if (keys.getString(i).endsWith("_" + addressID)) hourlyData.remove(keys.getString(i));
            }
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, hourlyData.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The key joins dataTime and addressID with "_", e.g. 1700000000 and "Paris" give
     * "1700000000_Paris". Unlike saveWeatherData, the value is a nested JSON object and no update
     * time is stamped; an existing entry under the same key is replaced.
     */
    public void saveHourlyWeatherData(Context context,Object dataTime, String addressID, WeatherEntity weatherData) {

        if (context == null || weatherData == null) {
            return;
        }

        try {
            String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonData = new JSONObject(json);
            StringBuilder builder = new StringBuilder();
            builder.append(dataTime);
            builder.append("_");
            builder.append(addressID);

            String uniqueID = builder.toString();

            DebugLog.logd("saveWeatherData: " + uniqueID);

            String content = new Gson().toJson(weatherData);

            jsonData.put(uniqueID, new JSONObject(content));

            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, jsonData.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds the same "<time>_<addressId>" key as saveHourlyWeatherData, so dataTime must print
     * the same text as when saved: a Long 1700000000 and a String "1700000000" match, but a Double
     * prints "1.7E9" and misses. Null on a miss or any exception.
     */
    public WeatherEntity getHourlyWeatherData(Context context,Object dataTime, String addressID) {

        if (context == null) {
            return null;
        }

        try {
            String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonData = new JSONObject(json);

            StringBuilder builder = new StringBuilder();
            builder.append(dataTime);
            builder.append("_");
            builder.append(addressID);

            String uniqueID = builder.toString(); // Giờ_TênThànhPhố

            if (jsonData.has(uniqueID)) {
                DebugLog.logd("Exist data for: " + uniqueID);
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();
                return new Gson().fromJson(String.valueOf(jsonData.get(uniqueID)), type);
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * On an io thread, copies into a fresh object only the entries whose time part, times 1000, is
     * at or after WeatherFormatter.getCurrentTime(), then replaces the store with it. Example:
     * "1700000000_Paris" gives 1700000000000 and is kept unless the current time is later.
     */
    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create(emitter -> {
            try {
                String jDataTime = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject oldData = new JSONObject(jDataTime);
                JSONObject newData = new JSONObject();

                Iterator<?> keys = oldData.keys();

                long time = WeatherFormatter.getCurrentTime();

                while (keys.hasNext()) {
                    try {
                        String key = keys.next().toString();
                        // Only parts[0] is read, so address ids containing underscores still work.
                        String parts[] = key.split("\\_");
                        long timeStamp = Long.parseLong(parts[0]);
                        timeStamp = timeStamp * 1000;

                        // Thời gian của dữ liệu lớn hơn thời điểm hiện tại thì lưu còn không thì bỏ qua
                        if (timeStamp >= time) {
                            newData.put(key, oldData.getJSONObject(key));
                        }else {
                            DebugLog.loge("Remove old data: " + key);
                        }
                    } catch (Exception e) {
                        // A key without a numeric time part throws here and is dropped, because
                        // only entries that pass the check are copied.
                        e.printStackTrace();
                    }
                }
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, newData.toString());
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }

            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    DebugLog.loge("success: "+result);
                }, error -> {
                    DebugLog.loge(error.getMessage());
                });
    }

    /**
     * Called on the main thread with the original search key; a failed search arrives as an empty
     * list.
     */
    public interface SearchLocalListener {
        void onSuccess(String keywords,List<Address> data);
    }
}
