/*
 * In-memory singleton holding objects in three maps: one keyed by the object's runtime class, one
 * by int id and one by string id. push stores a value, replacing any earlier one under the same
 * key; get reads it and pop reads then removes it. get and pop on a map need an earlier push to
 * that same map, because only push creates it.
 */
package com.weather.channel.weatherwourldapp.database;

import java.util.HashMap;
import java.util.Map;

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

    private Map<Integer, Object> intKeyMap;
    private Map<String, Object> stringKeyMap;

    public Map<String, Object> getStringKeyMap() {
        return stringKeyMap;
    }

    /**
     * Public, so separate instances with their own maps can exist beside the one from getInstance.
     */
    public DataCache() {
    }

    public <T> void push(T data) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        // Keyed by the exact runtime class, so a subclass instance is not found under its parent
        // class.
        dataMap.put(data.getClass(), data);
    }

    public <T> T pop(Class dataClass) {
        T data = (T) dataMap.get(dataClass);
        dataMap.remove(dataClass);
        return data;
    }

    public <T> T get(Class dataClass) {
        return (T) dataMap.get(dataClass);
    }

    public <T> void push(int id, T data) {
        if (intKeyMap == null) {
            intKeyMap = new HashMap<>();
        }
        intKeyMap.put(id, data);
    }

    public <T> T pop(int id) {
        T data = (T) intKeyMap.get(id);
        intKeyMap.remove(id);
        return data;
    }

    public <T> T get(int id) {
        return (T) intKeyMap.get(id);
    }

    public <T> void push(String id, T data) {
        if (stringKeyMap == null) {
            stringKeyMap = new HashMap<>();
        }
        stringKeyMap.put(id, data);
    }

    public <T> T pop(String id) {
        T data = (T) stringKeyMap.get(id);
        stringKeyMap.remove(id);
        return data;
    }

    public <T> T get(String id) {
        return (T) stringKeyMap.get(id);
    }
}
