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
        // A copy is walked, so an observer may remove itself while notified. An exception from one
        // observer is dropped and the others are still notified.
        for (LifecycleListener observer : new ArrayList<>(observers)) {
            try {
                observer.onResume();
            } catch (Exception e) {
                // Do nothing.
            }
        }
    }

    /**
     * Notify all observers to pause.
     * */
    public void pauseAll() {
        for (LifecycleListener observer : new ArrayList<>(observers)) {
            try {
                observer.onPause();
            } catch (Exception e) {
                // Do nothing.
            }
        }
    }

    /**
     * Notify all observers to destroy.
     * */
    public void destroyAll() {
        for (LifecycleListener observer : new ArrayList<>(observers)) {
            try {
                observer.onDestroy();
            } catch (Exception e) {
                // Do nothing.
            }
        }
    }
}
