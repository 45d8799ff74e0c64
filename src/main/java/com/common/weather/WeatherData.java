/*
 * Abstract view of one weather result, with inner types for sunrise and sunset, atmosphere, the
 * current observation, daily and hourly forecasts and an alert. Each instance carries a State of
 * display options. A null state falls back to one shared default State, so getState never returns
 * null. The inner classes are not static, so any implementation of them belongs to an enclosing
 * WeatherData instance.
 */
package com.common.weather;

import android.util.SparseArray;

import java.util.Date;
import java.util.List;

public abstract class WeatherData {
	/**
	 * Shared by every instance that has not been given its own State, so changing its fields
	 * affects all of them at once.
	 */
	private static State defaultState = new State();

	public void setState(State state) {
		this.state = state;
	}

	public State getState() {
		State current = state;
		if (current != null) {
			return current;
		}
		return defaultState;
	}

	/**
	 * Starts as the shared default; setState(null) is allowed because getState substitutes the
	 * default on read.
	 */
	protected State state = defaultState;

	/**
	 * Plain mutable option holder; WeatherProvider sets temperatureUnit on a UnitState before it
	 * reads the observation.
	 */
	public static class State {
		public int currentCode = 1;
		public int unitCode = 0;
		public int mode = 0;
		/** 1 = Celsius, otherwise Fahrenheit. */
		public int temperatureUnit = 0;
		/** 0 = miles, otherwise kilometres. */
		public int distanceUnit = 0;
	}

	public static class UnitState extends State {
		public int pm25Unit;
	}

	public static class Units extends State {
	}

	public abstract boolean writeCacheFile(City city);

	public abstract int getShowSource();

	public abstract int getUpdateInterval();

	public abstract String getSummary();

	public abstract String getUtcOffset();

	public abstract int getFeelsLike();

	public abstract int getUvIndex();

	public abstract SparseArray<String> getIconUrls();

	public abstract Astronomy getAstronomy();

	public abstract Atmosphere getAtmosphere();

	public abstract Observation getObservation();

	public abstract List<DayForecast> getForecasts();

	public abstract List<HourlyItem> getHourly();

	public abstract Alert getAlert();

	public abstract class Astronomy {
		public abstract Date getSunrise();

		public abstract Date getSunset();
	}

	public abstract class Observation {
		public abstract int getTemp();

		public abstract String getText();

		public abstract int getIconCode();

		public abstract long getTime();
	}

	public abstract class DayForecast {
		public abstract long getDate();

		public abstract int getHigh();

		public abstract int getLow();

		public abstract int getIconCode();
	}

	public abstract class HourlyItem {
		public abstract int getHour();

		public abstract int getIconCode();

		public abstract int getTemp();

		public abstract int getTimeType();
	}

	public abstract class Alert {

		public abstract String getDescription();

		public abstract String getTitle();

		public abstract int getCode();

		public abstract int getStartHour();

		public abstract int getEndHour();

		public abstract String getIconUrl();
	}

	public abstract class Atmosphere {
		public abstract double getVisibility();

		public abstract int getHumidity();
	}

	public abstract class Wind {

	}
}
