/*
 * Turns one weather response into the read-only objects that WeatherData exposes. The constructor
 * checks data.status, then runs the private parse steps over data.result.weather, and each step
 * fills fields of this instance. Later steps read what earlier ones stored: parseDaily reads the
 * current high and low, and parseHourly reads the current code, the temperature and the UTC
 * offset. The inner classes keep the raw values and convert temperatures and distances on every
 * getter call through the shared Units. The response's units are fixed during parsing, and the
 * target units come from getState(). writeCacheFile and getCacheFile store the raw JSON under a
 * file name made from the city id.
 */
package com.common.weather;

import android.text.TextUtils;
import android.util.SparseArray;

import clean.CommonWeatherUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather parsed from one response JSON. The raw JSON is kept so that writeCacheFile can write it to a
 * cache file and findWeather can parse it again. The constructor throws for any status other than
 * "1", so every instance holds a successful response.
 */
public class WeatherInfo extends WeatherData {
    protected JSONObject rawJson;
    private int showSource;
    private Wind wind;
    private CurrentWeather current;
    private List<DayForecast> dailyForecasts;
    private List<HourlyItem> hourlyForecasts;
    private GeoCity city;
    private WarningInfo warning;
    /**
     * Created with the instance, so every conversion can reach it; its four strings stay null
     * until the constructor fills them from the units block or from the defaults.
     */
    private Units units = new Units();
    /**
     * Both parsers are created on first use with the same pattern, one for sunrise and sunset and
     * one for parseTime, and both read times in the device's default time zone.
     */
    private SimpleDateFormat astroFormat;
    private SimpleDateFormat dateFormat = null;
    private Astronomy astronomy;
    /**
     * The type is spelled out in full because the inner class Atmosphere below hides
     * WeatherData.Atmosphere inside this file.
     */
    private WeatherData.Atmosphere atmosphere;
    /**
     * Whole minutes of pubdate minus currentTime; it stays 0 when either is absent.
     */
    private int timeDiff;
    /**
     * The utc text from the response, or "+00:00" when blank; parseDaily and parseHourly pass it
     * to CommonWeatherUtils.
     */
    private String utcOffset;
    private long publishTime;
    /**
     * Today's high and low from the current block, used only as a fallback for the first daily
     * entry.
     */
    private int maxTemp;
    private int minTemp;
    private int feelsLike;
    private int uvIndex;
    /**
     * Icon URL for each condition code, filled by parseIcons; it stays empty when the response has
     * no icons array.
     */
    private SparseArray<String> iconUrls = new SparseArray<>();

    @Override
    public WeatherData.Atmosphere getAtmosphere() {
        return atmosphere;
    }

    @Override
    public int getUpdateInterval() {
        return timeDiff;
    }

    @Override
    public String getUtcOffset() {
        return utcOffset;
    }

    @Override
    public SparseArray<String> getIconUrls() {
        return iconUrls;
    }

    @Override
    public int getFeelsLike() {
        return feelsLike;
    }

    @Override
    public int getUvIndex() {
        return uvIndex;
    }

    public GeoCity getCity() {
        return city;
    }

    public void setCity(GeoCity city) {
        this.city = city;
    }

    @Override
    public Astronomy getAstronomy() {
        return astronomy;
    }

    @Override
    public Observation getObservation() {
        return current;
    }

    @Override
    public Alert getAlert() {
        return warning;
    }

    @Override
    public int getShowSource() {
        return showSource;
    }

    @Override
    public List<DayForecast> getForecasts() {
        return dailyForecasts;
    }

    @Override
    public List<HourlyItem> getHourly() {
        return hourlyForecasts;
    }


    /**
     * Thrown only for statuses "4" and "5"; WeatherRequester reports it as -3, while other parse
     * failures give -1.
     */
    public static class ApiException extends Exception {
        public ApiException() {
            super();
        }

        public ApiException(String str) {
            super(str);
        }
    }

    private class WindInfo extends WeatherData.Wind {
        private int direction;
        private int speed;


        @Override
        public String toString() {
            return super.toString();
        }
    }

    private class AstronomyInfo extends WeatherData.Astronomy {
        private Date sunrise;
        private Date sunset;


        @Override
        public Date getSunrise() {
            return sunrise;
        }

        @Override
        public Date getSunset() {
            return sunset;
        }

    }

    private class Atmosphere extends WeatherData.Atmosphere {
        private int humidity;
        private int rising;
        private double visibility;


        @Override
        public int getHumidity() {
            return humidity;
        }

        /**
         * Converted on every call, so a change of distance setting shows without parsing again; a
         * missing visibility is NaN from optDouble and stays NaN.
         */
        @Override
        public double getVisibility() {
            return units.convertDistance(visibility);
        }
    }

    /**
     * Holds the units the response is written in; each convert method compares them with the
     * user's setting from getState() and converts only when they differ.
     */
    private class Units {
        String speed;
        String distance;
        String temperature;
        String pressure;

        /**
         * A value already in the wanted unit passes through unchanged. Fahrenheit to Celsius adds
         * 0.5 before the cast to round: 80 gives 48 / 1.8 = 26.67, plus 0.5 is 27.17, cast to 27.
         * The other direction does not round: 20 gives 36 + 32 = 68.
         */
        int convertTemperature(int value) {
            if (getState().temperatureUnit == 1) { // 摄氏度
                if ("c".equalsIgnoreCase(temperature)) {
                    return value;
                } else {
                    return (int) ((value - 32) / 1.8f + .5);
                }
            } else {
                if ("f".equals(temperature)) {
                    return value;
                } else {
                    return (int) (value * 1.8f) + 32;
                }
            }

        }

        /**
         * Only the two named units are matched; any other response unit is scaled as if it were
         * the opposite one. For example, 10 km shown in miles gives 6.21, and 10 mi shown in km
         * gives 16.09.
         */
        double convertDistance(double value) {
            double factor;
            if (getState().distanceUnit == 0) { // mile
                if ("mi".equalsIgnoreCase(distance)) {
                    return value;
                } else {
                    factor = 0.62137119223733;
                }
            } else { // km
                if ("km".equals(distance)) {
                    return value;
                } else {
                    factor = 1.609344;
                }
            }
            return value * factor;
        }
    }

    /**
     * The low and high are kept in the response unit and converted on each getter call.
     */
    private class DailyForecast extends DayForecast {
        private long date;
        private int code;
        private int nightCode;
        private int minTemp;
        private int maxTemp;

        private long timeMillis;//换算成本地时区

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public long getDate() {
            return date;
        }

        @Override
        public int getLow() {
            return units.convertTemperature(minTemp);
        }

        @Override
        public int getHigh() {
            return units.convertTemperature(maxTemp);
        }

        @Override
        public int getIconCode() {
            return code;
        }
    }

    private class HourlyForecast extends HourlyItem {
        private int code;
        private int precip;
        private int temp;
        private int hour;
        /**
         * parseHourly also assigns -1, for entries that come before the current hour.
         */
        private int status; //0-当前小时的 1-未来几个小时

        @Override
        public int getHour() {
            return hour;
        }

        @Override
        public int getIconCode() {
            return code;
        }

        @Override
        public int getTemp() {
            return units.convertTemperature(temp);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public int getTimeType() {
            return status;
        }
    }

    /**
     * getText indexes the weather_condition string array with the code after adjustment, so it
     * returns null for codes outside that array.
     */
    private class CurrentWeather extends Observation {
        private int code;
        private int temp;
        private long date;

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public int getTemp() {
            return units.convertTemperature(temp);
        }

        @Override
        public int getIconCode() {
            return code;
        }

        @Override
        public String getText() {
            return conditionText(code);
        }

        @Override
        public long getTime() {
            return date;
        }
    }

    /**
     * Built only by parseWarning, which overwrites every field, including the default code.
     */
    private class WarningInfo extends Alert {
        private int code = 0x8000; //warning code类型
        public String title;
        private String desc;
        public String iconUrl;
        public String bgUrl;
        public int startHour;
        public int endHour;

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return desc;
        }

        @Override
        public int getEndHour() {
            return endHour;
        }

        @Override
        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public int getStartHour() {
            return startHour;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Entries without a code are skipped, and a later entry with the same code replaces an earlier
     * one in the SparseArray.
     */
    private void parseIcons(JSONObject result) {
        if (result.isNull("icons")) return;
        JSONArray icons = result.optJSONArray("icons");
        if (null == icons) return;
        for (int i = 0; i < icons.length(); i++) {
            JSONObject jsonObject = icons.optJSONObject(i);
            int code = jsonObject.optInt("code", -1);
            String url = jsonObject.optString("url");
            if (null == url || code == -1) continue;
            iconUrls.put(code, url);
        }
    }

    private void parseWarning(JSONObject weather) {
        // A missing or null warn leaves warning null, so getAlert returns null.
        if (weather.isNull("warn")) return;
        JSONObject warn = weather.optJSONObject("warn");
        if (null == warn) return;
        int code = warn.optInt("code");
        String title = warn.optString("title");
        String desc = warn.optString("desc");
        int startHour = warn.optInt("startHour", -1);
        int endHour = warn.optInt("endHour", -1);
        String iconUrl = warn.optString("iconUrl");
        String bgUrl = warn.optString("bgUrl");
        // A warning is skipped only when the code is 0 and the description is empty together;
        // either one alone still creates a warning.
        if (code == 0 && TextUtils.isEmpty(desc)) return; //没有预警
        warning = new WarningInfo();
        warning.code = code;
        warning.title = title;
        warning.desc = desc;
        // The sent hours are used only when both are present; if either is missing, the window
        // falls back to 4 to 10.
        if (startHour != -1 && endHour != -1) {

            warning.startHour = startHour;

            warning.endHour = endHour;
        } else {
            warning.startHour = 4;
            warning.endHour = 10;
        }
        warning.iconUrl = iconUrl;
        warning.bgUrl = bgUrl;
    }

    private void parseCity(JSONObject result) throws JSONException {
        // Without cityId the city stays null, which WeatherRequester reports as a failure; with
        // it, city, country and cncode are required, and a missing one throws.
        if (result == null || result.isNull("cityId")) return;
        city = new GeoCity(result.getString("cityId"), result.getString("city"));
        // woeId mirrors the id; WeatherRequester compares it with the requested city's woeId.
        city.woeId = city.id;
        city.country = result.getString("country");
        city.countryCode = result.getString("cncode");
    }

    /**
     * Loads the array from resources through WeatherManager's context on each call.
     */
    private String conditionText(int code) {
        String[] codes = WeatherManager.getInstance().getContext()
                .getResources().getStringArray(R.array.weather_condition);
        if (code >= 0 && code < codes.length) {
            return codes[code];
        } else {
            return null;
        }
    }


    /**
     * The H:m:s pattern also accepts single-digit fields; the result is epoch milliseconds read in
     * the device zone, and text that does not match throws ParseException.
     */
    protected long parseTime(String timeStr) throws ParseException {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US);
        }
        return dateFormat.parse(timeStr).getTime();
    }

    /**
     * code, temp and date are required and throw when missing; max and min default to 0 when
     * absent.
     */
    protected void parseCurrent(JSONObject condition) throws Exception {
        CurrentWeather weather = new CurrentWeather();
        weather.code = condition.getInt("code");
        // The code is adjusted before anything copies it, so the synthetic current-hour entry in
        // parseHourly gets the adjusted value.
        weather.code = CommonWeatherUtils.adjustWeatherCode(this, weather.code);
        weather.temp = condition.getInt("temp");
        weather.date = parseTime(condition.getString("date"));
        maxTemp = condition.optInt("max");
        minTemp = condition.optInt("min");
        current = weather;
    }

    protected void parseWind(JSONObject wind) throws Exception {
        WindInfo ret = new WindInfo();
        ret.direction = wind.getInt("direction");
        ret.speed = wind.getInt("speed");
        this.wind = ret;
    }

    /**
     * All four unit strings are required; a missing one throws and stops the whole constructor.
     */
    protected void parseUnits(JSONObject unit) throws Exception {
        this.units.pressure = unit.getString("pressure");
        this.units.speed = unit.getString("speed");
        this.units.distance = unit.getString("distance");
        this.units.temperature = unit.getString("temperature");
    }

    /**
     * An absent sunrise or sunset becomes an empty string, which the parser rejects with
     * ParseException, so the whole response fails.
     */
    private void parseAstronomy(JSONObject astro) throws Exception {
        AstronomyInfo ret = new AstronomyInfo();
        if (astroFormat == null) {
            astroFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US);
        }
        ret.sunrise = astroFormat.parse(astro.optString("sunrise"));
        ret.sunset = astroFormat.parse(astro.optString("sunset"));
        this.astronomy = ret;
    }

    /**
     * Every value is optional: humidity and rising default to 0, and visibility to NaN.
     */
    private void parseAtmosphere(JSONObject atmos) throws Exception {
        Atmosphere ret = new Atmosphere();
        ret.humidity = atmos.optInt("humidity");
        ret.rising = atmos.optInt("rising");
        ret.visibility = atmos.optDouble("visibility");
        this.atmosphere = ret;
    }

    /**
     * Builds one entry per array element, in array order; an empty array gives an empty list
     * rather than null.
     */
    protected void parseDaily(JSONArray dailyArr) throws Exception {
        List<DayForecast> dailyForecastList = new ArrayList<DayForecast>();
        int length = dailyArr.length();
        for (int i = 0; i < length; i++) {
            JSONObject daily = dailyArr.getJSONObject(i);
            DailyForecast forecast = new DailyForecast();
            forecast.code = daily.getInt("code");
            // nightcode is optional; when getInt throws, the field keeps its default of 0.
            try {
                forecast.nightCode = daily.getInt("nightcode");
            } catch (Exception e) {
            }
            String date = daily.getString("date");
            forecast.date = CommonWeatherUtils.parseTimestamp(date);
            // timeMillis is the start of that day: the date is read in the city's offset, then the
            // clock fields are cleared in the device's default zone.
            Calendar currentDayCalendar = Calendar.getInstance();
            Date currentDay = CommonWeatherUtils.parseDateWithZone(date, utcOffset);
            currentDayCalendar.setTime(currentDay);
            currentDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            currentDayCalendar.set(Calendar.MINUTE, 0);
            currentDayCalendar.set(Calendar.SECOND, 0);
            currentDayCalendar.set(Calendar.MILLISECOND, 0);
            forecast.timeMillis = currentDayCalendar.getTimeInMillis();

            // -1000 marks a missing value. Only the first day borrows the current block's max or
            // min; later days keep -1000.
            forecast.maxTemp = daily.optInt("max", -1000);
            if(forecast.maxTemp==-1000&&i==0){
                forecast.maxTemp = maxTemp;
            }

            forecast.minTemp = daily.optInt("min", -1000);
            if(forecast.minTemp==-1000&&i==0){
                forecast.minTemp = minTemp;
            }
            dailyForecastList.add(forecast);
        }
        dailyForecasts = dailyForecastList;
    }

    protected void parseHourly(JSONArray hourlyArr) throws Exception {
        List<HourlyItem> hourlyForecastList = new ArrayList<HourlyItem>();
        int length = hourlyArr.length();
        // currentHour is the hour of day in the calendar that CommonWeatherUtils builds for
        // utcOffset, and current must already be set.
        Calendar target = CommonWeatherUtils.parseOffsetCalendar(utcOffset);
        int currentHour = target.get(Calendar.HOUR_OF_DAY);
        boolean beforeCurrentHour = true;
        for (int i = 0; i < length; i++) {
            JSONObject hourly = hourlyArr.getJSONObject(i);
            // When the list starts one hour after now, the current hour is missing, so an entry
            // built from the current observation goes first. Decrementing length drops the last
            // array entry, so the list keeps the array's size. With currentHour 14 and entries 15,
            // 16, 17, the list becomes 14, 15, 16.
            if (i == 0 && hourly.optInt("hour") == currentHour + 1) {
                HourlyForecast h = new HourlyForecast();
                h.code = current.code;
                h.hour = currentHour;
                h.precip = 0;
                h.temp = current.temp;
                h.status = 0;
                hourlyForecastList.add(h);
                length--;
                beforeCurrentHour = false;
            }
            HourlyForecast forecast = new HourlyForecast();
            forecast.code = hourly.optInt("code");
            forecast.hour = hourly.optInt("hour");
            forecast.precip = hourly.optInt("prec");
            forecast.temp = hourly.optInt("temp");
            // Entries before the first one at or after the current hour get -1; after that, only
            // an exact match gets 0 and the rest get 1. With currentHour 22 and hours 20, 21, 22,
            // 23, 0 the statuses are -1, -1, 0, 1, 1.
            if (beforeCurrentHour && (currentHour > forecast.hour || currentHour < forecast.hour)) {
                forecast.status = -1;
            } else if (currentHour == forecast.hour) {
                forecast.status = 0;
                beforeCurrentHour = false;
            } else {
                forecast.status = 1;
                beforeCurrentHour = false;
            }
            hourlyForecastList.add(forecast);
        }
        hourlyForecasts = hourlyForecastList;
    }

    /**
     * Never returns null; it either returns a fully parsed instance or throws.
     */
    public static WeatherInfo parse(JSONObject json) throws Exception {
        return new WeatherInfo(json);
    }

    /**
     * The order of steps matters. utcOffset is set before parseDaily and parseHourly use it, and
     * parseCurrent runs after the astronomy and before both.
     */
    public WeatherInfo(JSONObject json) throws Exception {
        this.rawJson = json;
        JSONObject data = json.getJSONObject("data");
        // status is compared as text; a missing status is an empty string and ends in the final
        // else.
        String status = data.optString("status");
        if ("1".equals(status)) {
            JSONObject result = data.getJSONObject("result");
            JSONObject weather = result.getJSONObject("weather");
            showSource = result.optInt("showSource");
            String pubDate = result.optString("pubdate", null);
            // publishTime stays 0 when pubdate is absent.
            publishTime = pubDate == null ? 0 : parseTime(pubDate);
            String currentTime = result.optString("currentTime", null);
            utcOffset = result.optString("utc");
            if (TextUtils.isEmpty(utcOffset)) {
                utcOffset = "+00:00";
            }
            // Division truncates toward zero: pubdate 10:00 with currentTime 10:30 gives -1800000
            // ms, which is -30 minutes.
            if (pubDate != null && currentTime != null) {
                long diff = CommonWeatherUtils.parseTimestamp(pubDate) - CommonWeatherUtils.parseTimestamp(currentTime);
                timeDiff = (int) (diff / 1000 / 60);
            }
            // Without a units block the response is taken to be in Fahrenheit and kilometres, and
            // the conversions act on that.
            if (!weather.isNull("units")) {
                parseUnits(weather.optJSONObject("units"));
            } else {
                this.units.pressure = "in";
                this.units.speed = "kph";
                this.units.distance = "km";
                this.units.temperature = "f";
            }
            // wind and forecast are read with get methods, so their absence throws; astronomy,
            // atmosphere and hour24_wth are optional.
            parseWind(weather.getJSONObject("wind"));
            // The day/night code switch in parseCurrent reads the sunrise and sunset.
            if (!weather.isNull("astronomy")) {
                parseAstronomy(weather.getJSONObject("astronomy"));
            }
            parseCurrent(weather);
            parseDaily(weather.getJSONArray("forecast"));
            if (!weather.isNull("atmosphere")) {
                parseAtmosphere(weather.getJSONObject("atmosphere"));
            }
            // Without hour24_wth the hourly list stays null.
            if (!weather.isNull("hour24_wth")) {
                parseHourly(weather.getJSONArray("hour24_wth"));
            }
            parseCity(result);
            parseWarning(weather);
            parseIcons(result);
            // feels_like and uv_index are required, so a response missing either one fails after
            // all other parsing.
            feelsLike = weather.getInt("feels_like");
            uvIndex = weather.getInt("uv_index");
        } else if ("4".equals(status) || "5".equals(status)) {
            throw new ApiException("error code:" + status + " " + data.optString("msg"));
        } else if ("8".equals(status)) {
            throw new IllegalArgumentException("error code:" + status + " " + data.optString("msg"));
        } else if ("3".equals(status) || "6".equals(status)) {
            // Statuses 3 and 6 still read the city from data.result before throwing.
            parseCity(data.getJSONObject("result"));
            throw new IllegalArgumentException("error code:" + status + " " + data.optString("msg"));
        } else {
            throw new IllegalArgumentException("error code:" + status + " " + data.optString("msg"));
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * One file per city id in the shared weathers directory; WeatherRequester.findWeather reads
     * the same name back.
     */
    public static File getCacheFile(City city) {
        String name = "x_weather_info." + city.getId();
        return new File(WeatherManager.getWeathersDir(), name);
    }

    @Override
    public boolean writeCacheFile(City city) {
        File file = getCacheFile(city);
        FileWriter writer = null;
        boolean ok = false;
        try {
            writer = new FileWriter(file);
            writer.write(this.rawJson.toString());
            ok = true;
            return true;
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
        return ok;
    }

    @Override
    public String getSummary() {
        return null;
    }
}
