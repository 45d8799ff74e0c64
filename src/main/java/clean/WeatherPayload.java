/*
 * Mutable carrier of weather results. Every constructor sets code and leaves the fields it doesn't
 * set at null or false. The first wraps any payload, the second pairs weather with unit strings,
 * and the third adds a city, keeping force in flag and option in code.
 */
package clean;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherInfo;

public class WeatherPayload {
    public WeatherInfo weatherInfo;
    public CityLocation city;
    public boolean flag;
    public Object payload;
    public int code;
    public String speedUnit;
    public String distanceUnit;

    public WeatherPayload(Object payload, int code) {
        this.payload = payload;
        this.code = code;
    }

    public WeatherPayload(WeatherInfo weatherInfo, int code, String speedUnit, String distanceUnit) {
        this.weatherInfo = weatherInfo;
        this.code = code;
        this.speedUnit = speedUnit;
        this.distanceUnit = distanceUnit;
    }

    public WeatherPayload(WeatherInfo info, CityLocation city, boolean force, int option) {
        this.weatherInfo = info;
        this.city = city;
        this.flag = force;
        this.code = option;
    }

    public int getCode() {
        return code;
    }
}
