/*
 * Reads weather settings from a property store named wglobal.prop, shared through one lazily
 * created instance bound to the application context. Each getter falls back to a built-in default
 * when its property is missing or unusable: the API host, the set of hours at which updates run,
 * and an update switch kept within 0 to 2.
 */
package com.taldario.lock.weather;

import android.content.Context;
import android.text.TextUtils;

import com.taldario.lock.weather.other.PropertyStore;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class WeatherConfig extends PropertyStore {

    private static volatile WeatherConfig instance;

    public String getHost() {
        String value = getStringWithRandomSuffix("weather.auge.host", 2);
        if (TextUtils.isEmpty(value)) {
            return "http://weather-api.example";
        }
        return value;
    }

    private WeatherConfig(Context context) {
        super(context, "wglobal.prop");
    }

    public static WeatherConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (WeatherConfig.class) {
                if (instance == null) {
                    instance = new WeatherConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returned as is when no valid range is configured, so every caller gets this same mutable
     * set.
     */
    private static TreeSet<Integer> defaultUpdateHours = new TreeSet<>(Arrays.asList(0, 6, 12, 18, 24));

    public Set<Integer> getUpdateTimeRange() {
        return parseTimeRange("weather.auge.update.time.range");
    }

    /**
     * Example: "6,18" parses to {6, 18}, gains 6 + 24 = 30, and returns {6, 18, 30}. "5,5"
     * collapses to {5}, gains 29, and has only two entries, so the defaults are used. Pieces that
     * are not numbers count as 0.
     */
    private Set<Integer> parseTimeRange(String key) {
        String[] split = splitValues(key);
        Set<Integer> results = defaultUpdateHours;
        if (split == null) {
            return results;
        }
        if (split.length < 2) {
            return results;
        }
        try {
            TreeSet<Integer> parsedStore = new TreeSet<Integer>(new Comparator<Integer>() {
                // 升序
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            for (String piece : split) {
                int v = 0;
                try {
                    v = Integer.valueOf(piece.trim());
                } catch (NumberFormatException ignored) {
                }
                parsedStore.add(v);
            }
            // Adds the first hour again on the next day, so the last interval wraps around to the
            // following day's first update.
            parsedStore.add(parsedStore.first() + 24);
            if (parsedStore.size() > 2) {
                int first = parsedStore.first();
                // The result is kept only if it lies within 0 to 47, i.e. the following day's
                // hours at most.
                if (!(first < 0 || parsedStore.last() > 47)) {
                    return parsedStore;
                }
            }
        } catch (Exception ignored) {
        }
        return results;
    }

    /**
     * Any stored value outside 0 to 2 is replaced by the default of 2.
     */
    public int getUpdateSwitch() {
        int result = 2;
        int value = getInt("weather.auge.update.time.switch", result);
        if (value < 0 || value > 2) {
            value = result;
        }
        return value;
    }

    private String[] splitValues(String key) {
        String value = getString(key);
        String[] result = null;
        if (!TextUtils.isEmpty(value)) {
            result = value.split(",");
        }
        return result;
    }

}
