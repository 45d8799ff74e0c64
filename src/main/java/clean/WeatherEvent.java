package clean;

/**
 * Bus message. LocationWeatherUpdater posts types 1 and 2; level defaults to -1.
 */
public class WeatherEvent {
    public int type;
    public int level = -1;
    public int count;
    public boolean flagged = false;

    public WeatherEvent setType(int type) {
        this.type = type;
        return this;
    }
}
