/*
 * Mutable holder pairing a city with its weather and two epoch-millis times, as
 * WidgetSettings.getCities builds it from stored prefs. setWeather and its alias replace the
 * weather and both times in one call, so the three always come from the same update. The city can
 * be swapped on its own through setCity or setLocation.
 */
package com.taldario.lock.weather.ui;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherInfo;

/**
 * A city with its weather, the time that weather was stored (update time) and the time it was
 * last loaded (load time). The getters under several names return the same fields.
 */
public class WeatherModel {
    private CityLocation city;
    private WeatherInfo weather;
    private long updateTime;
    private long loadTime;

    public WeatherModel(CityLocation city, WeatherInfo weather, long updateTime, long loadTime) {
        this.city = city;
        this.weather = weather;
        this.updateTime = updateTime;
        this.loadTime = loadTime;
    }

    /**
     * The weather starts null, so readers must check getWeather before using it.
     */
    public WeatherModel(CityLocation city, long updateTime, long loadTime) {
        this(city, null, updateTime, loadTime);
    }

    public CityLocation getCity() {
        return city;
    }

    public CityLocation getLocation() {
        return city;
    }

    public CityLocation getCityLocation() {
        return city;
    }

    /**
     * Returns null when the model has no city, instead of throwing.
     */
    public String getCityId() {
        return city == null ? null : city.getId();
    }

    public void setCity(CityLocation city) {
        this.city = city;
    }

    /**
     * Same field as setCity.
     */
    public void setLocation(CityLocation city) {
        this.city = city;
    }

    public WeatherInfo getWeather() {
        return weather;
    }

    public WeatherInfo getWeatherInfo() {
        return weather;
    }

    /**
     * Sets all three together, so times from an older weather can't stay next to a newer one.
     */
    public void setWeather(WeatherInfo weather, long updateTime, long loadTime) {
        this.weather = weather;
        this.updateTime = updateTime;
        this.loadTime = loadTime;
    }

    public void setWeatherInfo(WeatherInfo weather, long updateTime, long loadTime) {
        setWeather(weather, updateTime, loadTime);
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * getLastUpdateTime and getTimestamp both return updateTime.
     */
    public long getLastUpdateTime() {
        return updateTime;
    }

    public long getTimestamp() {
        return updateTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    /**
     * getRequestTime and getLastRefreshTime both return loadTime.
     */
    public long getRequestTime() {
        return loadTime;
    }

    public long getLastRefreshTime() {
        return loadTime;
    }
}
