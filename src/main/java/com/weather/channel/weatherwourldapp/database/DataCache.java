package com.weather.channel.weatherwourldapp.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds objects in three separate maps, keyed by class, by int and by String. Each map is created
 * only by the first push of its kind, so pop and get need a prior push of that same kind.
 */
public class DataCache {

    private Map<Class<?>, Object> dataMap;
    private static DataCache instance;

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataListMap2;

    public Map<String, Object> getDataListMap2() {
        return dataListMap2;
    }

    public DataCache() {
    }

    public <T> void push(T data) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        // Keyed by runtime class, so only one object per class is kept. Lookups must pass that
        // exact class, not a supertype.
        dataMap.put(data.getClass(), data);
    }

    /**
     * Removes the entry as it returns it, so a second pop for the same key gives null.
     */
    public <T> T pop(Class paramClass) {
        T temp = (T) dataMap.get(paramClass);
        dataMap.remove(paramClass);
        return temp;
    }

    public <T> T get(Class paramClass) {
        T temp = (T) dataMap.get(paramClass);
        return temp;
    }

    public <T> void push(int id, T data) {
        if (dataListMap == null) {
            dataListMap = new HashMap<>();
        }
        dataListMap.put(id, data);
    }

    public <T> T pop(int id) {
        T temp = (T) dataListMap.get(id);
        dataListMap.remove(id);
        return temp;
    }

    public <T> T get(int id) {
        T temp = (T) dataListMap.get(id);
        return temp;
    }

    public <T> void push(String id, T data) {
        if (dataListMap2 == null) {
            dataListMap2 = new HashMap<>();
        }
        dataListMap2.put(id, data);
    }

    public <T> T pop(String id) {
        T temp = (T) dataListMap2.get(id);
        dataListMap2.remove(id);
        return temp;
    }

    public <T> T get(String id) {
        T temp = (T) dataListMap2.get(id);
        return temp;
    }
}
