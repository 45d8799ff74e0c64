package com.zero.weather.base;

/** A view that a presenter is attached to. */
public interface PresenterAware {
}
