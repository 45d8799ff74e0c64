/*
 * Abstract model of the weather at one location. Each section (current conditions, daily and
 * hourly forecasts, wind, atmosphere, sunrise and sunset, alerts) is an abstract inner class that
 * a subclass implements, and icon URLs and an update time and interval sit alongside them. Unit
 * choices travel with the model as an Options object, and writeCacheFile takes a CityLocation and
 * returns a boolean.
 */
package com.taldario.lock.weather;

import android.util.SparseArray;

import java.util.Date;
import java.util.List;

public abstract class WeatherInfo {

    /**
     * One instance is shared by every WeatherInfo without options of its own, so changing its
     * fields through getOptions changes them for all of those.
     */
    static private Options DEFAULT_OPTIONS = new Options();

    protected Options options = DEFAULT_OPTIONS;

    public void setOptions(Options options) {
        this.options = options;
    }

    public Options getOptions() {
        // Falls back to the shared default when setOptions was given null.
        return options != null ? options : DEFAULT_OPTIONS;
    }

    public abstract boolean writeCacheFile(CityLocation cityLocation);

    public abstract int getShowSource();

    public abstract long getUpdateTime();

    public abstract int getUpdateInterval();

    public abstract Atmosphere getAtmosphere();

    public abstract Wind getWind();

    public abstract Astro getAstro();

    public abstract Current getCurrent();

    public abstract List<Daily> getDailyForecasts();

    public abstract List<Hourly> getHourlyForecasts();

    public abstract Alert getAlert();

    public abstract String getUtcOffset();

    public abstract SparseArray<String> getIconUrls();

    /**
     * The server sends no usual report times, so there are none.
     */
    public AverageTimes getAverageTimes() {
        return null;
    }

    /**
     * The section classes are non-static inner classes, so each instance is tied to an enclosing
     * WeatherInfo and must be created from one.
     */
    public abstract class AverageTimes {
        public abstract Date getMorningTime();

        public abstract Date getEveningTime();
    }

    public abstract class Current {
        public abstract int getFeelsLike();

        public abstract int getTemperature();

        public abstract long getTime();

        public abstract String getUvDescription();

        public abstract int getIconCode();

        public abstract String getSummary();
    }

    public abstract class Alert {
        public abstract String getTitle();

        public abstract String getDescription();

        public abstract int getEndHour();

        public abstract int getStartHour();
    }

    public abstract class Astro {
        public abstract Date getSunrise();

        public abstract Date getSunset();
    }

    public abstract class Hourly {
        public abstract int getIconCode();

        public abstract int getHour();

        public abstract int getTemperature();

        public abstract int getTimeType();

        public abstract int getPrecipitation();
    }

    public abstract class Daily {
        public abstract long getTime();

        public abstract int getLowTemp();

        public abstract int getHighTemp();

        public abstract int getIconCode();

        public abstract int getWindSpeed();

        public abstract int getWindDirection();

        public abstract int getNightIconCode();
    }

    public abstract class Atmosphere {
        public abstract int getHumidity();

        public abstract double getVisibility();
    }

    public abstract class Wind {
        public abstract int getWindDirection();

        public abstract double getWindSpeed();
    }

    public static class Options {
        /**
         * Plain mutable fields with no range check; a new Options starts with temperatureUnit 1
         * and the other two at 0.
         */
        public int temperatureUnit = 1;
        public int windUnit = 0;
        public int distanceUnit = 0;
    }

}
