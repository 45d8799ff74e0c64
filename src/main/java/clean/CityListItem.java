/*
 * Mutable data holder with no behaviour; city starts null and the temperatures start at 0, and
 * nothing checks the values.
 */
package clean;

import com.taldario.lock.weather.CityLocation;

/**
 * A row of the city list: the city, today's low and high, and the current condition code (3200,
 * unknown, until set); valid is false.
 */
public class CityListItem {
    public float highTemp;
    public float lowTemp;
    public int conditionCode = 3200;
    public boolean valid;
    public CityLocation city;
}
