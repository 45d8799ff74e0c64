/*
 * Contract for fetching weather asynchronously, reading cached weather for a city and cancelling
 * requests by tag.
 */
package com.common.weather;

public interface WeatherLoader {

	void requestWeather(WeatherManager.Request request, WeatherManager.Callback callback);

	WeatherData findWeather(City city);

	void cancelRequests(String tag);
}
