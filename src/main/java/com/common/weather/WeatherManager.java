/*
 * Singleton entry point that passes weather requests and cached lookups to a WeatherRequester and
 * lays out the storage folders under the app's files directory. CityCache keeps the current city
 * and its weather in one static WeatherRecord, filled lazily from the saved primary city through
 * CityStore. FileStore.CityFiles saves each City as JSON in a file named after its id inside the
 * cities folder. WeatherEnv.init has to run before the first getInstance, because the constructor
 * copies its context.
 */
package com.common.weather;

import android.content.Context;
import android.location.Location;

import clean.CityStore;
import clean.StreamUtils;
import clean.CommonWeatherUtils;

import java.io.File;
import java.io.FileWriter;

/**
 * 天气请求和天气结果缓存的对外接口
 */
public class WeatherManager {

	private Context appContext;
	private static volatile WeatherManager instance;
	private WeatherLoader loader;

	private WeatherManager() {
		loader = new WeatherRequester();
		appContext = WeatherEnv.getContext();
	}

	public Context getContext() {
		return appContext;
	}

	/**
	 * Double-checked locking; instance is volatile, so a thread that skips the lock never sees a
	 * partly built manager.
	 */
	public static WeatherManager getInstance() {
		if (instance == null) {
			synchronized (WeatherManager.class) {
				if (instance == null) {
					instance = new WeatherManager();
				}
			}
		}

		return instance;
	}

	private WeatherLoader getLoader() {
		return loader;
	}

	public void fetch(Request request, Callback callback) {
		getLoader().requestWeather(request, callback);
	}

	public WeatherData load(City city) {
		return getLoader().findWeather(city);
	}

	private static File getRootDir() {
		// Goes through getInstance, so calling any directory helper also creates the manager;
		// mkdirs returns false when the folder already exists, and that result is ignored.
		File root = new File(WeatherManager.getInstance().appContext.getFilesDir(), "weather");
		root.mkdirs();

		return root;
	}

	public static File getCitiesDir() {
		File cities = new File(WeatherManager.getRootDir(), "cities");
		cities.mkdirs();

		return cities;
	}

	public static File getWeathersDir() {
		File weathers = new File(WeatherManager.getRootDir(), "weathers");
		weathers.mkdirs();

		return weathers;
	}

	public void cancelRequests(String tag) {
		getLoader().cancelRequests(tag);
	}

	public interface Callback {

		void onSuccess(WeatherData data, Request request);

		void onError(int errorCode);
	}

	/**
	 * A city plus an optional location; source is a caller label, such as the one WeatherUpdater
	 * passes.
	 */
	public static class Request {

		City city;
		Location location;
		String source;

		public City getCity() {
			return city;
		}

		public Location getLocation() {
			return location;
		}

		public Request(City city, String source) {
			this(city, null, source);
		}

		public Request(City city, Location location, String source) {
			this.city = city;
			this.location = location;
			this.source = source;
		}
	}

	public static class CityCache {

		public static WeatherRecord current;

		public static City getCurrentCity() {
			return current == null ? null : current.getCity();
		}

		public static City getCurrentCity(Context context) {
			getOrLoad(context);
			return getCurrentCity();
		}

		/**
		 * Rebuilds the record from CityStore, using stored weather, the last success time as
		 * updatedAt and the last attempt time as expiresAt; a null city clears the cache.
		 */
		public static void setCurrent(Context context, City city) {
			current = city == null ? null :
					new WeatherRecord(
							city,
							CityStore.buildWeather(context, city),
							CityStore.getUpdateSuccessTime(context, city.getId()),
							CityStore.getLastUpdateTime(context, city.getId())
					);

			if (current != null && current.getData() != null) {
				long timeStamp = current.getUpdatedAt();
				CommonWeatherUtils.isOutdatedHour(timeStamp);
			}
		}

		public static void setCurrent(City city, WeatherData weatherData, long updatedAt, long expiresAt) {
			current = new WeatherRecord(city, weatherData, updatedAt, expiresAt);
		}

		private static City loadSavedCity(Context context) {
			String primaryCityId = CityStore.getPrimaryCity(context);
			return primaryCityId == null ? null : CityStore.findCity(context, primaryCityId);
		}

		/**
		 * Keeps the existing data and its updatedAt and replaces only the city and expiresAt; with
		 * no record yet, it builds one without weather data and takes updatedAt from CityStore's
		 * last success time.
		 */
		public static void updateTime(Context context, City city, long expiresAt) {
			if (current != null) {
				current = new WeatherRecord(city, current.getData(), current.getUpdatedAt(), expiresAt);
			} else {
				current = new WeatherRecord(
						city,
						CityStore.getUpdateSuccessTime(context, city.getId()),
						expiresAt
				);
			}
		}

		public static WeatherRecord getCache() {
			return current;
		}

		/**
		 * Reads storage only when nothing is cached; if no primary city is saved, setCurrent(null)
		 * leaves current null and that null is returned.
		 */
		public static WeatherRecord getOrLoad(Context context) {
			if (current == null) {
				loadCurrent(context);
			}

			return current;
		}

		public static void loadCurrent(Context context) {
			setCurrent(context, loadSavedCity(context));
		}
	}

	public static class FileStore {

		public static class CityFiles {

			public static City readCityById(String cityId) {
				return readCity(fileFor(cityId));
			}

			public static City readCity(File file) {
				String json = CommonWeatherUtils.readFileToString(file);
				// A null string from readFileToString is passed on as null without parsing;
				// malformed JSON gives null from fromJson.
				return json == null ? null : City.fromJson(json);
			}

			public static void writeCity(City city) {
				String json = City.toJson(city);
				if (json != null) {
					FileWriter writer = null;
					try {
						// Overwrites any earlier file for the same id; write errors are swallowed
						// and the writer is closed either way.
						writer = new FileWriter(fileFor(city.getId()));
						writer.write(json);
					} catch (Exception ignored) {
					} finally {
						StreamUtils.closeQuietly(writer);
					}
				}
			}

			public static File fileFor(String cityId) {
				return new File(WeatherManager.getCitiesDir(), cityId);
			}
		}
	}
}
