/*
 * Holds one view between attachView and detachView; getView returns null while none is attached.
 */
package com.weather.channel.weatherwourldapp.base;

public abstract class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
