/*
 * Stores the view, then calls the onViewAttached hook, which subclasses override.
 */
package com.zero.weather.base;

/** Presenter base: holds the view it is attached to. */
public abstract class BasePresenter<V> {
    protected V view;

    public void attach(V view) {
        this.view = view;
        onViewAttached();
    }

    public void onViewAttached() {
    }
}
