package clean;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherInfo;

/**
 * Result holder with three shapes. Each constructor fills only its own fields and leaves the rest
 * null, false or 0. In the four-argument form, code holds the option.
 */
public class WeatherPayload {
    public WeatherInfo weatherInfo;
    public CityLocation info;
    public boolean flag;
    public Object payload;
    public int code;
    public String text;
    public String extra;

    public WeatherPayload(Object payload, int code) {
        this.payload = payload;
        this.code = code;
    }

    public WeatherPayload(WeatherInfo weatherInfo, int code, String text, String extra) {
        this.weatherInfo = weatherInfo;
        this.code = code;
        this.text = text;
        this.extra = extra;
    }

    public WeatherPayload(WeatherInfo info, CityLocation locationInfo, boolean city, int option) {
        this.weatherInfo = info;
        this.info = locationInfo;
        this.flag = city;
        this.code = option;
    }

    public int getCode() {
        return code;
    }
}
