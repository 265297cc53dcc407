package com.weather.channel.weatherwourldapp.weather.events.lifecycle;

/**
 * Driven in bulk by ObserverList's resume, pause and destroy methods.
 */
public interface LifecycleListener {

    /**
     * Called to resume.
     */
    void onResume();

    /**
     * Called to pause.
     */
    void onPause();

    /**
     * Called to destroy.
     */
    void onDestroy();
}
