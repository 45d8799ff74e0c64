package com.taldario.lock.weather;

import com.taldario.lock.weather.WeatherRepository.CurrentWeatherData;
import com.taldario.lock.weather.WeatherRepository.CurrentWeatherListener;
import com.taldario.lock.weather.WeatherRepository.ForecastData;
import com.taldario.lock.weather.WeatherRepository.ForecastListener;

/**
 * Supplies weather for a location. Each update callback receives the new data together with a
 * listener.
 */
public interface WeatherProvider {
    WeatherInfo getWeather(CityLocation location);

    void onWeatherUpdated(CurrentWeatherData weatherData, CurrentWeatherListener weatherListener);

    void onForecastUpdated(ForecastData forecastData, ForecastListener forecastListener);

}
