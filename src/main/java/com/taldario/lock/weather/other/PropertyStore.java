/*
 * Loads a Properties set from an asset file once, in the constructor, and serves lookups with
 * fallbacks. Each getter returns a default rather than throwing when a key is missing or a value
 * cannot be parsed. openAssetStream and onLoaded are hooks a subclass can override; both run
 * during construction, before the subclass's own field initializers.
 */
package com.taldario.lock.weather.other;

import android.content.Context;
import android.text.TextUtils;

import clean.AssetHelper;
import clean.CryptoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertyStore {

    protected final Properties properties = new Properties();

    public PropertyStore(Context context, String assetFilename) {
        loadFromFile(context, assetFilename);
    }

    private void loadProperties(Context context, String fileName, String charsetName) {
        InputStream inputStream = null;
        try {
            inputStream = openAssetStream(context, fileName);
            if (TextUtils.isEmpty(charsetName)) {
                // With no charset, Properties.load reads the stream as ISO 8859-1. Any failure is
                // swallowed, leaving the set empty or partly filled, and onLoaded still runs.
                properties.load(inputStream);
            } else {
                properties.load(new InputStreamReader(inputStream, charsetName));
            }
        } catch (Exception e) {
        } finally {
            CryptoUtils.closeQuietly(inputStream);
        }
        onLoaded();
    }

    protected InputStream openAssetStream(Context context, String filename) throws IOException {
        return AssetHelper.open(context, filename);
    }

    private void loadFromFile(Context context, String filename) {
        loadProperties(context, filename, null);
    }

    public String getString(String key) {
        try {
            String result = properties.getProperty(key);
            return result == null ? "" : result;
        } catch (Exception ex) {
        }
        return "";
    }

    public String getStringOrDefault(String key, String defValue) {
        try {
            return properties.getProperty(key, defValue);
        } catch (Exception ex) {
        }
        return defValue;
    }

    /**
     * @param defaultValue 默认值
     */
    public long getLong(String key, long defaultValue) {
        try {
            // A missing key yields the default through its own string form; a value such as "abc"
            // fails to parse and also yields the default.
            String result = properties.getProperty(key, String.valueOf(defaultValue));
            return Long.parseLong(result);
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        try {
            String value = properties.getProperty(key, String.valueOf(defaultValue));
            return Integer.parseInt(value);
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    protected String getStringWithRandomSuffix(String key, int suffixRange) {
        // Example: key "tip" with range 3 reads "tip1", "tip2" or "tip3", depending on the current
        // time.
        return getString(key + randomInRange(suffixRange, 1));
    }

    public static int randomInRange(int range, int start) {
        long clock = System.currentTimeMillis();
        // The result runs from start to start + range - 1, and a range of 0 throws
        // ArithmeticException. Example: millis 1000, range 3 and start 1 give 1 + 1 = 2.
        return (int) ((clock % range) + start);
    }

    protected void onLoaded() {

    }
}
