/*
 * Wraps PropertyStore with accessors that read a value or fall back to a default. Each static
 * reader builds a new PropConfig on every call, so a caller reading many keys from one file should
 * keep an instance instead.
 */
package clean;

import android.content.Context;

import com.taldario.lock.weather.other.PropertyStore;

/**
 * A ".prop" config file (an asset) read with defaults: as an object, or once through the static
 * readers.
 */
public class PropConfig extends PropertyStore {
    /**
     * Kept as given rather than as the application context, and exposed to subclasses.
     */
    protected final Context context;

    public PropConfig(Context context, String fileName) {
        super(context, fileName);
        this.context = context;
    }

    public String getString(String key, String defaultValue) {
        return getStringOrDefault(key, defaultValue);
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return new PropConfig(context, file).getString(key, defaultValue);
    }

    public static int getInt(Context context, String file, String key, int defaultValue) {
        return new PropConfig(context, file).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String file, String key, long defaultValue) {
        return new PropConfig(context, file).getLong(key, defaultValue);
    }

    public static float getFloat(Context context, String file, String key, float defaultValue) {
        try {
            // The default is passed as text so that, when it is returned, it parses back to the
            // same float; a stored value such as "abc" fails parsing and also gives the default.
            return Float.parseFloat(getString(context, file, key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
