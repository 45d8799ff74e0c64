package clean;

/**
 * Lazily creates one config loader from UiConfig.
 */
public class WeatherProviderHolder {
    private static BaseConfigLoader provider;

    private static BaseConfigLoader getProvider() {
        if (provider == null) {
            synchronized (WeatherProviderHolder.class) {
                if (provider == null) {
                    provider = UiConfig.getInstance().createPresenter();
                }
            }
        }
        return provider;
    }

    /**
     * Returns null while no loader can be created.
     */
    public static ConfigData getWeatherData() {
        BaseConfigLoader pres = getProvider();
        if (pres != null) {
            pres.getData();
            return pres.getData();
        }
        return null;
    }
}
