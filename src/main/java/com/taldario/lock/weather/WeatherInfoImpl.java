/*
 * Parses one weather API reply into the WeatherInfo model and keeps the raw JSON for caching. The
 * constructor checks data.status: "1" fills the fields through the parse methods in a fixed order,
 * and every other status throws, with WeatherException only for 4 and 5. The order matters:
 * utcOffset is set before the hourly and daily lists are built, and parseCondition supplies the
 * current condition and day max and min that parseHourly and parseForecasts read. The inner
 * classes return stored raw values, and temperatures, speeds and distances go through the shared
 * Units converter, which compares the server's unit strings with getOptions().
 */
package com.taldario.lock.weather;

import android.text.TextUtils;
import android.util.SparseArray;

import clean.WeatherUtils;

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

public class WeatherInfoImpl extends WeatherInfo {

    private WeatherInfo.Wind wind;
    private Condition condition;
    private List<Daily> forecasts;
    private List<WeatherInfo.Hourly> hourly;
    private SimpleDateFormat astroDateFormat;
    private WeatherInfo.Astro astronomy;
    private WeatherInfo.Atmosphere atmosphere;
    private SimpleCity city;
    private Warning warning;
    /**
     * Today's max and min from the weather object, used only as fallbacks for the first forecast
     * day.
     */
    private int maxTemp;
    private int minTemp;
    /**
     * Holds the server's unit strings; every converted getter in the inner classes reads it.
     */
    private Units units = new Units();
    /**
     * Created on the first parseDate call and reused afterwards.
     */
    private SimpleDateFormat dateParser = null;
    /**
     * Icon code to url, filled by parseIcons; empty when the reply has no icons.
     */
    private SparseArray<String> iconNames = new SparseArray<>();
    /**
     * The reply exactly as received, written out unchanged by writeCacheFile.
     */
    public JSONObject data;
    private int showSource;
    private long pubTime;
    private String utcOffset;
    /**
     * Millis from parseDate, whose formatter uses the device's default time zone; returned by
     * getUpdateTime.
     */
    private long currentTime;
    private int timeOffset;

    /**
     * Thrown only for statuses 4 and 5. WeatherApiClient maps it to -3, unlike the
     * IllegalArgumentException that other statuses throw.
     */
    public static class WeatherException extends Exception {
        public WeatherException(String location) {
            super(location);
        }

        public WeatherException() {
            super();
        }

    }

    /**
     * For status "1", data, result, weather, wind and forecast must exist, as must the weather's
     * code, temp and date; otherwise a JSONException aborts construction.
     */
    public WeatherInfoImpl(JSONObject value) throws Exception {
        data = value;
        JSONObject main = value.getJSONObject("data");
        String status = main.optString("status");
        if ("1".equals(status)) {
            JSONObject jObject = main.getJSONObject("result");
            JSONObject query = jObject.getJSONObject("weather");
            showSource = jObject.optInt("showSource");

            // The null fallback applies only when the key is absent, so parseDate runs only for a
            // key that is present.
            String pubDate = jObject.optString("pubdate", null);
            if (pubDate != null) {
                pubTime = parseDate(pubDate);
            }
            String currentTimeStr = jObject.optString("currentTime", null);
            utcOffset = jObject.optString("utc");
            jObject.optString("town", "");
            jObject.optString("state", "");
            // An empty or missing utc becomes +00:00, so parseHourly and parseForecasts always get
            // an offset string.
            if (TextUtils.isEmpty(utcOffset)) {
                utcOffset = "+00:00";
            }


            if (currentTimeStr != null) {
                currentTime = parseDate(currentTimeStr);
            }

            if (pubDate != null && currentTimeStr != null) {
                long spareTime = WeatherUtils.parseDateTime(pubDate) -
                        WeatherUtils.parseDateTime(currentTimeStr);
                // pubdate minus currentTime as measured by WeatherUtils.parseDateTime, cut to
                // whole minutes; a 150000 ms gap gives 2, and a later currentTime gives a negative
                // value.
                timeOffset = (int) (spareTime / 1000 / 60);
            }

            // Without units the defaults are in, kph, km and f, so temperatures are then treated
            // as Fahrenheit and converted.
            if (!query.isNull("units")) {
                parseUnits(query.optJSONObject("units"));
            } else {
                units.pressureUnit = "in";
                units.speedUnit = "kph";
                units.distanceUnit = "km";
                units.temperatureUnit = "f";
            }

            parseWind(query.getJSONObject("wind"));
            // Condition fields sit directly on the weather object, so the whole object is passed.
            parseCondition(query);
            // Must follow parseCondition so that day 0 can fall back to maxTemp and minTemp.
            parseForecasts(query.getJSONArray("forecast"));

            if (!query.isNull("atmosphere")) {
                parseAtmosphere(query.getJSONObject("atmosphere"));
            }

            if (!query.isNull("astronomy")) {
                parseAstronomy(query.getJSONObject("astronomy"));
            }
            if (!query.isNull("hour24_wth")) {
                // Runs after parseCondition, whose current code and temp fill the entry made for
                // the current hour.
                parseHourly(query.getJSONArray("hour24_wth"));
            }
            // The city is read from result, not from weather.
            parseCity(jObject);
            parseWarning(query);
            parseIcons(jObject);
        } else if ("4".equals(status) || "5".equals(status)) {
            throw new WeatherException(
                    "error code:" + status + " " + main.optString("msg"));
        } else if ("8".equals(status)) {
            throw new IllegalArgumentException(
                    "error code:" + status + " " + main.optString("msg"));
        } else if ("3".equals(status) || "6".equals(status)) {
            JSONObject jObject = main.getJSONObject("result");
            parseCity(jObject);
            throw new IllegalArgumentException(
                    "error code:" + status + " " + main.optString("msg"));
        } else {
            throw new IllegalArgumentException(
                    "error code:" + status + " " + main.optString("msg"));
        }
    }

    /**
     * Entries without a code default to -1 and are skipped. A missing url reads as an empty string
     * through optString, so such an entry is stored with an empty url. A later entry with the same
     * code replaces an earlier one.
     */
    private void parseIcons(JSONObject obj) {
        if (!obj.isNull("icons")) {
            JSONArray array = obj.optJSONArray("icons");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject icon = array.optJSONObject(i);
                    int code = icon.optInt("code", -1);
                    String url = icon.optString("url");
                    if (url != null && code != -1) {
                        iconNames.put(code, url);
                    }
                }
            }
        }
    }

    /**
     * A warning is made only when code is non-zero or desc is non-empty; otherwise getAlert
     * returns null. The hour window is used only when both hours are present, so startHour 6 with
     * no endHour still gives 4 to 10.
     */
    private void parseWarning(JSONObject query) {
        if (!query.isNull("warn")) {
            JSONObject jObject = query.optJSONObject("warn");
            if (jObject != null) {
                int code = jObject.optInt("code");
                String title = jObject.optString("title");
                String text = jObject.optString("desc");
                int sHour = jObject.optInt("startHour", -1);
                int eHour = jObject.optInt("endHour", -1);
                String iconUrl = jObject.optString("iconUrl");
                String bgUrl = jObject.optString("bgUrl");

                if (code != 0 || !TextUtils.isEmpty(text)) {

                    warning = new Warning();
                    warning.code = code;
                    warning.title = title;
                    warning.description = text;

                    if (sHour != -1 && eHour != -1) {
                        warning.startHour = sHour;
                        warning.endHour = eHour;
                    } else {
                        warning.startHour = 4;
                        warning.endHour = 10;
                    }
                    warning.iconUrl = iconUrl;
                    warning.bgUrl = bgUrl;
                }
            }
        }
    }

    /**
     * Runs only when cityId is present and not null; city, country and cncode are then required
     * and throw JSONException if missing. town and state default to empty strings here, while
     * WeatherApiClient.parseCity uses null. No coordinates are set.
     */
    private void parseCity(JSONObject jObject) throws JSONException {
        if (jObject != null && !jObject.isNull("cityId")) {
            city = new SimpleCity(jObject.getString("cityId"),
                    jObject.getString("city"));
            city.woeId = city.id;
            city.country = jObject.getString("country");
            city.countryCode = jObject.getString("cncode");
            city.town = jObject.optString("town", "");
            city.admin = jObject.optString("state", "");
        }
    }

    /**
     * Null when result has no cityId; WeatherApiClient then reports the reply as an error.
     */
    public SimpleCity getCity() {
        return city;
    }

    @Override
    public int getShowSource() {
        return showSource;
    }

    @Override
    public long getUpdateTime() {
        return currentTime;
    }

    @Override
    public WeatherInfo.Alert getAlert() {
        return warning;
    }

    @Override
    public WeatherInfo.Current getCurrent() {
        return condition;
    }

    @Override
    public WeatherInfo.Wind getWind() {
        return wind;
    }

    @Override
    public WeatherInfo.Atmosphere getAtmosphere() {
        return atmosphere;
    }

    /**
     * Returns timeOffset, the minute gap worked out in the constructor.
     */
    @Override
    public int getUpdateInterval() {
        return timeOffset;
    }

    @Override
    public String getUtcOffset() {
        return utcOffset;
    }

    @Override
    public SparseArray<String> getIconUrls() {
        return iconNames;
    }

    @Override
    public WeatherInfo.Astro getAstro() {
        return astronomy;
    }

    /**
     * Reads the weather_condition array from WeatherManager's context on every call; a code
     * outside the array gives null.
     */
    private String getConditionText(int conditionCode) {
        String[] arr = WeatherManager.getInstance().getContext().getResources().getStringArray(R.array.weather_condition);
        if (conditionCode >= 0 && conditionCode < arr.length) {
            return arr[conditionCode];
        }
        return null;
    }

    @Override
    public List<Daily> getDailyForecasts() {
        return forecasts;
    }

    /**
     * The H:m:s pattern accepts one- or two-digit time fields. Text in any other layout throws
     * ParseException, which aborts the constructor.
     */
    protected long parseDate(String value) throws ParseException {
        //2015-05-18 19:5:30
        if (dateParser == null) {
            dateParser = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US);
        }
        Date date = dateParser.parse(value);
        return date.getTime();
    }

    /**
     * Uses a separate formatter with the same pattern. A missing sunrise or sunset reads as an
     * empty string, which throws ParseException and aborts the whole constructor.
     */
    private void parseAstronomy(JSONObject json) throws Exception {
        Astronomy astronomy = new Astronomy();
        if (astroDateFormat == null) {
            astroDateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US);
        }
        astronomy.sunrise = astroDateFormat.parse(json.optString("sunrise"));
        astronomy.sunset = astroDateFormat.parse(json.optString("sunset"));
        this.astronomy = astronomy;
    }

    /**
     * Missing humidity or rising read as 0. A missing visibility reads as NaN, which
     * convertDistance passes through unchanged.
     */
    private void parseAtmosphere(JSONObject json) throws Exception {
        Atmosphere atm = new Atmosphere();
        atm.humidity = json.optInt("humidity");
        atm.rising = json.optInt("rising");
        atm.visibility = json.optDouble("visibility");

        this.atmosphere = atm;
    }

    /**
     * code, temp and date are required. feels_like, uv_index, max and min default to 0, and
     * uv_desc defaults to an empty string. max and min go to the outer fields for parseForecasts,
     * not to the condition.
     */
    protected void parseCondition(JSONObject json) throws Exception {
        Condition cond = new Condition();
        cond.code = json.getInt("code");
        cond.temp = json.getInt("temp");
        cond.dateTime = parseDate(json.getString("date"));
        this.maxTemp = json.optInt("max");
        this.minTemp = json.optInt("min");
        cond.feelsLike = json.optInt("feels_like");
        cond.uvDesc = json.optString("uv_desc");
        cond.uvIndex = json.optInt("uv_index");
        this.condition = cond;
    }

    /**
     * Both values are required integers; speed stays in the server's unit until getWindSpeed
     * converts it.
     */
    protected void parseWind(JSONObject json) throws Exception {
        Wind w = new Wind();

        w.direction = json.getInt("direction");
        w.speed = json.getInt("speed");

        this.wind = w;
    }

    /**
     * Once a units object exists, all four keys are required; a missing one throws and aborts
     * parsing.
     */
    protected void parseUnits(JSONObject json) throws Exception {
        units.pressureUnit = json.getString("pressure");
        units.speedUnit = json.getString("speed");
        units.distanceUnit = json.getString("distance");
        units.temperatureUnit = json.getString("temperature");
    }

    /**
     * When the first entry is for the hour after the current one, an entry for the current hour is
     * built from the current condition and put first. The loop length then drops by one, so the
     * list keeps the input's size and the last server entry is left out. At hour 23 the check
     * compares against 24, so no entry is built then.
     */
    protected void parseHourly(JSONArray json) throws Exception {
        List<WeatherInfo.Hourly> hourlyList = new ArrayList<>();
        /*使用DayNight中的方法获得当前时区的Calendar对象*/
        int length = json.length();
        Calendar now = WeatherUtils.parseTimeZoneOffset(this.utcOffset);
        int curHour = now.get(Calendar.HOUR_OF_DAY);
        boolean foundStart = true;
        if (length > 0) {
            JSONObject json0 = json.getJSONObject(0);
            if (json0.optInt("hour") == curHour + 1) {
                Hourly hour = new Hourly();
                hour.code = condition.code;
                hour.hour = curHour;
                hour.precipitation = 0;
                hour.temp = condition.temp;
                hour.trend = 0;
                hour.windSpeed = json0.optInt("wspd");
                hour.windDirection = json0.optInt("direction");
                hourlyList.add(hour);
                length -= 1;
                foundStart = false;
            }
        }
        for (int i = 0; i < length; i++) {
            JSONObject jo = json.getJSONObject(i);
            Hourly hour = new Hourly();
            hour.code = jo.optInt("code");
            hour.hour = jo.optInt("hour");
            /*预测降雨量*/
            hour.precipitation = jo.optInt("prec");
            hour.temp = jo.optInt("temp");
            hour.windSpeed = jo.optInt("wspd");
            hour.windDirection = jo.optInt("direction");
            // Entries before the current hour get trend -1, the entry for the current hour gets 0,
            // and every later entry gets 1. For example, at hour 14, hours 13, 14 and 15 give -1,
            // 0 and 1. Once the synthetic entry has been built, every server entry gets 1.
            if (!foundStart || (curHour <= hour.hour && curHour >= hour.hour)) {
                if (curHour == hour.hour)
                    hour.trend = 0;
                else
                    hour.trend = 1;
                foundStart = false;
            } else
                hour.trend = -1;
            hourlyList.add(hour);
        }
        this.hourly = hourlyList;
    }

    /**
     * code and date are required. An absent nightcode leaves nightCode at 0, which
     * getNightIconCode reads as "use the day code".
     */
    protected void parseForecasts(JSONArray json) throws Exception {
        List<Daily> forecastList = new ArrayList<>();

        for (int i = 0, length = json.length(); i < length; i++) {
            JSONObject jf = json.getJSONObject(i);
            Forecast cond = new Forecast();
            cond.code = jf.getInt("code");
            // getInt throws for a missing or non-numeric nightcode, and the catch keeps the
            // default 0.
            try {
                cond.nightCode = jf.getInt("nightcode");
            } catch (Exception e){
                // skip
            }
            String dateValue = jf.getString("date");
            // timestamp comes from WeatherUtils.parseDateTime on the raw date. dayStart below is
            // midnight of the date parsed with utcOffset, set in the device's default Calendar
            // zone.
            cond.timestamp = WeatherUtils.parseDateTime(dateValue);
            Calendar cal = Calendar.getInstance();
            cal.setTime(WeatherUtils.parseDateWithOffset(dateValue, utcOffset));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cond.dayStart = cal.getTimeInMillis();
            // -1000 marks a missing max. Only day 0 falls back to the weather object's max; later
            // days keep -1000, which getHighTemp converts like any other value.
            cond.maxTemp = jf.optInt("max", -1000);
            if (cond.maxTemp == -1000) {
                if (i == 0) {
                    cond.maxTemp = maxTemp;
                }
            }
            cond.minTemp = jf.optInt("min", -1000);
            if (cond.minTemp == -1000) {
                if (i == 0) {
                    cond.minTemp = minTemp;
                }
            }
            cond.windSpeed = jf.optInt("wspd");
            cond.windDirection = jf.optInt("direction");
            forecastList.add(cond);
        }

        this.forecasts = forecastList;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public List<WeatherInfo.Hourly> getHourlyForecasts() {
        return hourly;
    }

    /**
     * Always returns a new instance or throws, never null.
     */
    static WeatherInfoImpl create(JSONObject json) throws Exception {
        return new WeatherInfoImpl(json);
    }

    /**
     * One file per location id in WeatherManager's weathers directory, shared by writeCacheFile
     * and WeatherApiClient.getWeather.
     */
    static File cacheFile(CityLocation location) {
        String name = "weather_zero." + location.getId();
        return new File(WeatherManager.getWeathersDir(), name);
    }

    /**
     * Overwrites the file with the raw reply, so reading it back runs the full constructor again.
     * Returns false if opening or writing throws; an error on close is ignored and still returns
     * true.
     */
    @Override
    public boolean writeCacheFile(CityLocation location) {
        FileWriter writer = null;
        File cacheFile = cacheFile(location);
        try {
            writer = new FileWriter(cacheFile);
            writer.write(this.data.toString());
        } catch (Exception xcep) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception x) {
                }
            }
        }
        return true;
    }

    private class Atmosphere extends WeatherInfo.Atmosphere {
        private int humidity;
        private int rising;
        private double visibility;

        @Override
        public int getHumidity() {
            return humidity;
        }

        @Override
        public double getVisibility() {
            return units.convertDistance(visibility);
        }
    }

    private class Wind extends WeatherInfo.Wind {
        private int direction;
        private int speed;

        @Override
        public int getWindDirection() {
            return direction;
        }

        @Override
        public double getWindSpeed() {
            return units.convertSpeed(speed);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    private class Astronomy extends WeatherInfo.Astro {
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

    private class Warning extends WeatherInfo.Alert {

        /**
         * Starts at 32768, but parseWarning, the only place a Warning is made, always sets it.
         */
        private int code = 32768;
        public String title;
        private String description;
        public int startHour;
        public int endHour;
        public String iconUrl;
        public String bgUrl;

        @Override
        public String getTitle() {
            return title;
        }


        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public int getStartHour() {
            return startHour;
        }

        @Override
        public int getEndHour() {
            return endHour;
        }


        @Override
        public String toString() {
            return super.toString();
        }
    }

    private class Condition extends WeatherInfo.Current {
        private int code;
        private int temp;
        private int feelsLike;
        private String uvDesc;
        private int uvIndex;
        private long dateTime;

        @Override
        public long getTime() {
            return dateTime;
        }

        @Override
        public int getIconCode() {
            return code;
        }

        @Override
        public String getSummary() {
            return getConditionText(code);
        }

        @Override
        public int getTemperature() {
            return units.convertTemperature(temp);
        }

        @Override
        public int getFeelsLike() {
            return units.convertTemperature(feelsLike);
        }

        @Override
        public String getUvDescription() {
            return uvDesc;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    private class Forecast extends WeatherInfo.Daily {
        private int code;
        private int nightCode;
        private int maxTemp;
        private int minTemp;
        private int windSpeed;
        private int windDirection;
        private long timestamp;
        private long dayStart;

        @Override
        public long getTime() {
            return timestamp;
        }

        @Override
        public int getLowTemp() {
            return units.convertTemperature(minTemp);
        }

        @Override
        public int getHighTemp() {
            return units.convertTemperature(maxTemp);
        }

        @Override
        public int getIconCode() {
            return code;
        }

        @Override
        public int getWindSpeed() {
            // The 0.5 is added before conversion and the cast comes after. For example, 10 kph
            // shown as mph gives 10.5 × 0.6213712 ≈ 6.52, cast to 6.
            return (int) (units.convertSpeed(windSpeed + 0.5));
        }

        @Override
        public int getWindDirection() {
            return windDirection;
        }

        @Override
        public int getNightIconCode() {
            // night code when present, else the day code
            return (nightCode != 0 ? nightCode : code);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    private class Hourly extends WeatherInfo.Hourly {
        private int code;
        private int hour;
        private int precipitation;
        private int temp;
        private int windSpeed;
        private int windDirection;
        private int trend;

        @Override
        public int getHour() {
            return hour;
        }

        @Override
        public int getIconCode() {
            return code;
        }

        @Override
        public int getTemperature() {
            return units.convertTemperature(temp);
        }

        @Override
        public int getPrecipitation() {
            return precipitation;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Returns the trend set by parseHourly: -1 before the current hour, 0 at it, 1 after it.
         */
        @Override
        public int getTimeType() {
            return trend;
        }
    }

    /**
     * Converts at read time on each call, reading getOptions() every time, so one parsed object
     * follows later changes to the display options.
     */
    private class Units {
        String pressureUnit;
        String speedUnit;
        String temperatureUnit;
        String distanceUnit;

        /**
         * With either temperatureUnit option, a c unit passes through and any other string is
         * converted from Fahrenheit. For example, 50 gives 18 / 1.8 + 0.5 = 10.5, cast to 10. The
         * cast truncates toward zero, so 20 gives −6.67 + 0.5 = −6.17, cast to −6.
         */
        int convertTemperature(int value) {
            if (getOptions().temperatureUnit == 1) {
                if ("c".equalsIgnoreCase(temperatureUnit)) {
                    return value;
                } else {
                    //f to c
                    return (int) ((value - 32) / 1.8f + 0.5);
                }
            } else {
                if ("c".equalsIgnoreCase(temperatureUnit)) {
                    return value;
                } else {
                    //f to c
                    return (int) ((value - 32) / 1.8f + 0.5);
                }
            }
        }

        /**
         * Option 0 wants miles: mi, in any case, passes through, and any other unit is scaled to
         * miles, so 10 km gives about 6.21. Otherwise only an exact lowercase km passes, and
         * anything else is multiplied by 1.609344.
         */
        double convertDistance(double value) {
            double factor;
            if (getOptions().distanceUnit == 0) {
                if ("mi".equalsIgnoreCase(distanceUnit)) {
                    return value;
                } else {
                    factor = 0.62137119223733;
                }
            } else {
                if ("km".equals(distanceUnit)) {
                    return value;
                } else {
                    factor = 1.609344;
                }
            }
            return value * factor;
        }

        /**
         * Same rules as convertDistance with mph and kph. For example, 20 mph with a non-zero
         * windUnit gives about 32.19; a speed unit of KPH in capitals would still be multiplied.
         */
        double convertSpeed(double value) {
            double factor;
            if (getOptions().windUnit == 0) {
                if ("mph".equalsIgnoreCase(speedUnit)) {
                    return value;
                } else {
                    factor = 0.6213712;
                }
            } else {
                if ("kph".equals(speedUnit)) {
                    return value;
                } else {
                    factor = 1.609344;
                }
            }
            return value * factor;
        }

    }
}
