/*
 * Eager singleton of factories: each create call builds a new object, so a caller that wants one
 * shared dispatcher or loader must keep it.
 */
package clean;

import android.content.Context;

/**
 * App-wide settings of the weather UI: the application context (set by the application before
 * any weather class loads), the product id sent as pid, and the factories of the log sink and of
 * the remote-config loader.
 */
public class UiConfig {
    /**
     * Static, and null until the application assigns it.
     */
    public static Context appContext;
    public static final short uiVersion = 1;

    private static final UiConfig instance = new UiConfig();

    public static UiConfig getInstance() {
        return instance;
    }

    public LogDispatcher createLogDispatcher() {
        return new WeatherLogger();
    }

    /**
     * The remote-config loader: the warm-tip thresholds of asset warmTip.p2.
     */
    public BaseConfigLoader createConfigLoader() {
        return new WarmTipConfigLoader();
    }
}
