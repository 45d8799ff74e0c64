/*
 * Row model for the weather detail list. Each constructor fills one set of fields: an opaque
 * payload, data with a label and unit, or data with a city and location flag. The other fields
 * stay null or false.
 */
package clean;

import com.common.weather.City;
import com.common.weather.WeatherData;

public class WeatherDetailItem {
    public int type;
    /**
     * The ad card casts this to its ad response.
     */
    public Object payload;
    public WeatherData weatherData;
    public City location;
    public boolean useLocation;
    public String unit;
    public String label;

    public WeatherDetailItem(Object payload, int type) {
        this.payload = payload;
        this.type = type;
    }

    public WeatherDetailItem(WeatherData weatherData, int type, String label, String unit) {
        this.weatherData = weatherData;
        this.type = type;
        this.label = label;
        this.unit = unit;
    }

    public WeatherDetailItem(WeatherData weatherData, City location, boolean useLocation, int type) {
        this.weatherData = weatherData;
        this.location = location;
        this.useLocation = useLocation;
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
