package com.weather.channel.weatherwourldapp.weather.events.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans lifecycle calls out to listeners in the order they were added.
 */
public class ObserverList {

    private List<LifecycleListener> observers = new ArrayList<>();

    /**
     * Add observer to the list.
     * @param observer Observer to be added.
     */
    public void addObserver(LifecycleListener observer) {
        // Duplicates are kept, so an observer added twice is notified twice.
        observers.add(observer);
    }

    /**
     * Remove observer from the list.
     * @param observer Observer to be removed.
     */
    public void removeObserver(LifecycleListener observer) {
        observers.remove(observer);
    }

    /**
     * Notify all observers to resume.
     * */
    public void resumeAll() {
        // An exception from any observer ends the loop. Observers after it are not notified, and
        // nothing is reported.
        try {
            for (LifecycleListener observer : observers) {
                observer.onResume();
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Notify all observers to pause.
     * */
    public void pauseAll() {
        try {
            for (LifecycleListener observer : observers) {
                observer.onPause();
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Notify all observers to destroy.
     * */
    public void destroyAll() {
        try {
            for (LifecycleListener observer : observers) {
                observer.onDestroy();
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }
}
