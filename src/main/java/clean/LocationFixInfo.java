package clean;

import com.taldario.lock.weather.CityLocation;

/**
 * Plain fix holder; radius defaults to 3200 and valid to false.
 */
public class LocationFixInfo {
    public float latitude;
    public float longitude;
    public int radius = 3200;
    public boolean valid;
    public CityLocation weatherInfo;
}
