package com.taldario.lock.weather;

import com.taldario.lock.weather.WeatherManager.CitiesCallback;
import com.taldario.lock.weather.WeatherManager.LoadStatus;
import com.taldario.lock.weather.WeatherManager.WeatherCallback;
import com.taldario.lock.weather.WeatherManager.WeatherRequest;

/**
 * Reads and loads the weather of a location and searches cities. Each load or search is given
 * the callback that receives its result.
 */
public interface WeatherProvider {
    WeatherInfo getWeather(CityLocation location);

    void searchCities(LoadStatus status, CitiesCallback callback);

    void loadWeather(WeatherRequest request, WeatherCallback callback);

}
