package clean;

/**
 * Bus message. LocationWeatherUpdater posts types 1 and 2; page defaults to -1.
 */
public class WeatherEvent {
    public int type;
    public int page = -1;
    public int conditionCode;
    public boolean needRefresh = false;

    public WeatherEvent setType(int type) {
        this.type = type;
        return this;
    }
}
