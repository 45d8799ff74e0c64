package com.taldario.lock.weather;

import com.taldario.lock.weather.WeatherManager.CitiesCallback;
import com.taldario.lock.weather.WeatherManager.LoadStatus;
import com.taldario.lock.weather.WeatherManager.WeatherCallback;
import com.taldario.lock.weather.WeatherManager.WeatherRequest;

/**
 * Supplies weather for a location. Each update callback receives the new data together with a
 * listener.
 */
public interface WeatherProvider {
    WeatherInfo getWeather(CityLocation location);

    void onWeatherUpdated(LoadStatus weatherData, CitiesCallback weatherListener);

    void onForecastUpdated(WeatherRequest forecastData, WeatherCallback forecastListener);

}
