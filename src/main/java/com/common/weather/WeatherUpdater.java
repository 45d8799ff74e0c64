/*
 * Refreshes the current city's weather and handles the result as a WeatherManager.Callback. With
 * network and an automatic city it first asks WeatherLocator for a position; otherwise it asks
 * WeatherManager directly. On success it stores the city and data in CityStore and CityCache. On
 * error it records only the attempt time. The loading flag blocks a second refresh until a
 * callback arrives.
 */
package com.common.weather;

import android.content.Context;

import clean.CityStore;
import clean.NetworkUtils;
import clean.WeatherLocator;
import clean.CommonWeatherUtils;

public class WeatherUpdater implements WeatherManager.Callback {

	private Context context;
	private WeatherLocator locator;
	private WeatherManager manager;

	private boolean loading;
	/**
	 * Counts consecutive -3 errors up to 6; a success or any other error code resets it to 0.
	 */
	private int retryCount = 0;

	public WeatherUpdater(Context context) {
		this.context = context;
		locator = new WeatherLocator(this.context, this);
		manager = WeatherManager.getInstance();
	}

	public void refresh() {

		if (loading) {
			return;
		}

		// Reads only the in-memory cache, so refresh does nothing until CityCache has been loaded.
		City currentCity = WeatherManager.CityCache.getCurrentCity();

		if (currentCity == null) {
			return;
		}

		loading = true;

		boolean isManualCity = CommonWeatherUtils.isManualCity(context);
		boolean hasNetwork = NetworkUtils.isConnected(context);

		WeatherManager.Request request = new WeatherManager.Request(currentCity, "CurrentWeatherView");
		if (!hasNetwork || isManualCity) {
            manager.fetch(request, this);
		} else {
			requestLocation(request);
		}
	}

	private void requestLocation(WeatherManager.Request request) {
		loading = true;
		if (locator != null) {
			locator.requestLocation(request, true);
		}
	}

	@Override
	public void onSuccess(WeatherData data, WeatherManager.Request request) {
		if (request != null) {
			if (request.getCity() == null
					&& request.getLocation() == null
					&& !CommonWeatherUtils.isManualCity(context)) {
				CommonWeatherUtils.markLocationTime(context);
			}
		}

		CommonWeatherUtils.setManualCity(context, false);
		loading = false;
		retryCount = 0;

		City cachedCity = WeatherManager.CityCache.getCurrentCity();
		boolean isCityNotEmpty = cachedCity != null;

		City requestedCity;
		// With nothing cached, only a WeatherInfo result can supply the city. It is added and
		// saved, and its success time is used as both updatedAt and expiresAt.
		if (!isCityNotEmpty) {
			if (!(data instanceof WeatherInfo)) {
				return;
			}

			requestedCity = ((WeatherInfo) data).getCity();
			CityStore.addCity(context, requestedCity);
			CityStore.saveCity(requestedCity);
			long successTime = CityStore.markUpdated(context, requestedCity.getId());
			WeatherManager.CityCache.setCurrent(requestedCity, data, successTime, successTime);
		}

		requestedCity = ((WeatherInfo) data).getCity();
		if (isCityNotEmpty) {
			long successTime = CityStore.markUpdated(context, requestedCity.getId());
			WeatherManager.CityCache.setCurrent(requestedCity, data, successTime, successTime);
		}

		CityStore.attachCity(data, requestedCity);
		boolean hasNetwork = NetworkUtils.isConnected(context);
		if (hasNetwork) {
			CityStore.setPrimaryCity(context, requestedCity.getId());
			CityStore.saveCity(requestedCity);
		}
	}

	@Override
	public void onError(int errorCode) {
		loading = false;

		City city = WeatherManager.CityCache.getCurrentCity();
		if (errorCode == -3 && retryCount < 6) {
			retryCount ++;
		} else if (errorCode != -3) {
			retryCount = 0;
		}

		if (city == null) {
			return;
		}

		// Only the attempt time moves; the cached weather and its updatedAt stay as they were.
		long lastUpdatedTime = CityStore.markLastUpdate(context, city.getId());
		WeatherManager.CityCache.updateTime(context, city, lastUpdatedTime);
	}
}
