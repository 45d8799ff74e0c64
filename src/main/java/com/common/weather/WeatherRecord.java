/*
 * Mutable pairing of a city with its latest weather data, the time that data was last updated and
 * an expiry time; data is null when the record was built with the three-argument constructor.
 */
package com.common.weather;

public class WeatherRecord {
	private City city;
	private WeatherData data;
	private long updatedAt;

	public long getExpiresAt() {
		return expiresAt;
	}

	private long expiresAt;

	public WeatherRecord(City city, long updatedAt, long expiresAt) {
		this(city, null, updatedAt, expiresAt);
	}

	public WeatherRecord(City city, WeatherData data, long updatedAt, long expiresAt) {
		this.city = city;
		this.data = data;
		this.updatedAt = updatedAt;
		this.expiresAt = expiresAt;
	}

	public City getCity() {
		return this.city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	/**
	 * Sets the data and both times in one call so the times always belong to the data now stored.
	 */
	public void setData(WeatherData weatherData, long updatedAt, long expiresAt) {
		this.data = weatherData;
		this.updatedAt = updatedAt;
		this.expiresAt = expiresAt;
	}

	public WeatherData getData() {
		return this.data;
	}

	public long getUpdatedAt() {
		return this.updatedAt;
	}
}
