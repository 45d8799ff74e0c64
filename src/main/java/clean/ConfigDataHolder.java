/*
 * Builds the config loader once, on first demand, and serves its cached data from then on.
 */
package clean;

/**
 * Lazily creates one config loader from UiConfig.
 */
public class ConfigDataHolder {
    private static BaseConfigLoader provider;

    private static BaseConfigLoader getProvider() {
        if (provider == null) {
            // The second check inside the lock stops two threads that both saw null from creating
            // two loaders.
            synchronized (ConfigDataHolder.class) {
                if (provider == null) {
                    provider = UiConfig.getInstance().createConfigLoader();
                }
            }
        }
        return provider;
    }

    /**
     * Returns null while no loader can be created.
     */
    public static ConfigData getConfigData() {
        BaseConfigLoader pres = getProvider();
        // A null loader is not stored, so the next call asks UiConfig again.
        if (pres != null) {
            pres.getData();
            return pres.getData();
        }
        return null;
    }
}
