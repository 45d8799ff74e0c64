/*
 * Singleton that reads weather options through PropertyStore from the wglobal.prop file, each with
 * a fallback default. The most involved is getUpdateHours, which turns a comma-separated hour list
 * into a sorted set that ends with the first hour plus 24.
 */
package com.common.weather;

import android.content.Context;
import android.text.TextUtils;

import com.taldario.lock.weather.other.PropertyStore;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class WeatherSettings extends PropertyStore {

	private static volatile WeatherSettings instance;

	/**
	 * Fallback schedule; it already ends with 24, the first hour plus 24, like a parsed set.
	 */
	private static TreeSet<Integer> defaultHours = new TreeSet<Integer>(
			Arrays.asList(0, 6, 12, 18, 24)
	);

	private WeatherSettings(Context context) {
		super(context, "wglobal.prop");
	}

	public static WeatherSettings getInstance(Context context) {
		if (instance == null) {
			synchronized (WeatherSettings.class) {
				if (instance == null) {
					instance = new WeatherSettings(context.getApplicationContext());
				}
			}
		}

		return instance;
	}

	public int getErrorCode() {
		return getInt("weather.error", 0);
	}

	public int getErrorPercent() {
		return getInt("weather.error.percent", 1);
	}

	public String getHost() {
		return getStringOrDefault("weather.host1", "http://weather-api.example");
	}

	public Set<Integer> getUpdateHours() {
		// With the default "1,6,8,10,12,14,16,18,20" the set becomes those nine hours plus 25. A
		// non-number counts as 0, duplicates collapse, and fewer than two entries return
		// defaultHours.
		String[] stringHours = getStringArray("weather.update.time.range", "1,6,8,10,12,14,16,18,20");
		if (stringHours == null || stringHours.length < 2) {
			return defaultHours;
		}

		try {
			TreeSet<Integer> treeSet = new TreeSet<Integer>(new Comparator<Integer>() {
				@Override
				public int compare(Integer o1, Integer o2) {
					return Integer.compare(o1, o2);
				}
			});
			for (String hour : stringHours) {
				int val;
				try {
					val = Integer.valueOf(hour.trim());
				} catch (NumberFormatException e) {
					val = 0;
				}
				treeSet.add(val);
			}
			treeSet.add(treeSet.first() + 24);
			// Rejects sets with fewer than two distinct hours before the wrap entry, any negative
			// hour, or any value past 47; a first hour above 23 pushes the wrap entry past 47. For
			// example, "5,5" gives {5, 29} and falls back, while "5,7" gives {5, 7, 29} and is
			// kept.
			if (treeSet.size() <= 2
					|| treeSet.first() < 0
					|| treeSet.last() > 47) {
				return defaultHours;
			}
			return treeSet;
		} catch (Exception e) {
			return defaultHours;
		}
	}

	public int getUpdateSwitch() {
		int switchCode = getInt("weather.update.time.switch", 2);

		// Values outside 0 to 2 fall back to 2.
		return switchCode >= 0 && switchCode <= 2 ? switchCode : 2;
	}

	public boolean isTipsEnabled() {
		return getInt("weather.tips.switch", 1) == 1;
	}

	private String[] getStringArray(String key, String defaultVal) {
		String listStr = getStringOrDefault(key, defaultVal);
		return !TextUtils.isEmpty(listStr) ? listStr.split(",") : null;
	}

	public int getAutoLocationDistance() {
		return getInt("weather.auto_location.distance", 15);
	}
}
