package com.weather.channel.weatherwourldapp.weather.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners kept in the order they were added, on the pattern of lifecycle.ObserverList. Each
 * notifier holds one of these, and the screen registries add to and remove from the notifier's
 * list, so a change notified from one screen reaches the listeners every other screen registered.
 */
public class ListenerList<T> {

    private List<T> listeners = new ArrayList<>();

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void add(T listener) {
        listeners.add(listener);
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    /**
     * A copy, so a listener may unregister itself while being notified.
     */
    protected List<T> listeners() {
        return new ArrayList<>(listeners);
    }
}
