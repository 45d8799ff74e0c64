/*
 * Binds the header of the weather detail list. It shows the current condition text and
 * temperature, today's high and low with a large condition icon, and four following days each with
 * icon, weekday and condition text, plus a line chart of those days. bind stores the item's
 * weather data and icon-URL cache in fields first, because loadConditionIcon reads both to adjust
 * codes and to find remote icons. Condition codes 0 to 47 index the weather_condition array
 * directly, 3200 maps to index 48, and any other code shows the unknown string.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.weather.R;
import com.common.weather.WeatherData;
import com.valtelio.weather.widget.ChartHelper;
import com.valtelio.weather.widget.LineChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherDetailHeaderHolder extends WeatherDetailViewHolder {

    private TextView temperature;

    private TextView temperatureUnit;

    private TextView stateText;

    private TextView maxTemperature;

    private TextView minTemperature;

    private ImageView conditionIcon;

    private ImageView forecastIcon1;
    private ImageView forecastIcon2;
    private ImageView forecastIcon3;
    private ImageView forecastIcon4;

    private TextView forecastWeek1;
    private TextView forecastWeek2;
    private TextView forecastWeek3;
    private TextView forecastWeek4;

    private TextView forecastText1;
    private TextView forecastText2;
    private TextView forecastText3;
    private TextView forecastText4;

    private LineChartView lineChartView;

    private ChartHelper chartHelper;

    /**
     * Pattern "E" gives the short weekday name in the Chinese locale whatever the device setting;
     * each holder keeps one formatter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.CHINA);

    private WeatherData weatherData;
    private SparseArray<String> iconUrlCache;
    private Context context;

    public WeatherDetailHeaderHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.weather_detail_header_view, parent,
                false));
        // The context is assigned before bindViews because ChartHelper is built there from it.
        this.context = context;
        bindViews(this.itemView);
    }

    private void bindViews(View rootView) {
        temperature = rootView.findViewById(R.id.current_weather_temperature);
        temperatureUnit = rootView.findViewById(R.id.current_weather_temperature_unit);
        stateText = rootView.findViewById(R.id.current_weather_state_text);
        maxTemperature = rootView.findViewById(R.id.current_weather_max_temperature);
        minTemperature = rootView.findViewById(R.id.current_weather_min_temperature);
        conditionIcon = rootView.findViewById(R.id.current_weather_state_icon);
        forecastIcon1 = rootView.findViewById(R.id.forecast_1_icon);
        forecastIcon2 = rootView.findViewById(R.id.forecast_2_icon);
        forecastIcon3 = rootView.findViewById(R.id.forecast_3_icon);
        forecastIcon4 = rootView.findViewById(R.id.forecast_4_icon);
        forecastWeek1 = rootView.findViewById(R.id.forecast_1_week);
        forecastWeek2 = rootView.findViewById(R.id.forecast_2_week);
        forecastWeek3 = rootView.findViewById(R.id.forecast_3_week);
        forecastWeek4 = rootView.findViewById(R.id.forecast_4_week);
        forecastText1 = rootView.findViewById(R.id.forecast_1_text);
        forecastText2 = rootView.findViewById(R.id.forecast_2_text);
        forecastText3 = rootView.findViewById(R.id.forecast_3_text);
        forecastText4 = rootView.findViewById(R.id.forecast_4_text);
        lineChartView = rootView.findViewById(R.id.lcv_view);
        chartHelper = new ChartHelper(this.context, lineChartView);
    }

    @Override
    public void bind(WeatherDetailItem item) {
        // A null item, or one without weather data, leaves every view as it was last bound.
        if (item == null) {
            return;
        }
        if (item.weatherData == null) {
            return;
        }
        weatherData = item.weatherData;
        WeatherData.Observation observation = weatherData.getObservation();
        iconUrlCache = weatherData.getIconUrls();
        String[] weatherState = context.getResources()
                .getStringArray(R.array.weather_condition);
        // The condition code serves both the state text here
        // and for the large icon below.
        int code = observation.getIconCode();
        // A code such as 50 fails this check and shows the unknown text without being adjusted.
        if ((code >= 0 && code <= 47) || code == 3200) {
            try {
                // code 3200 uses index 48 of the condition array
                code = code == 3200 ? 48 : code;
                // The adjusted code may fall outside the array; the catch then shows the unknown
                // text.
                code = CommonWeatherUtils.adjustWeatherCode(weatherData, code);
                stateText.setText(weatherState[code]);
            } catch (Exception e) {
                stateText.setText(context.getString(R.string.unknown));
            }
        } else {
            stateText.setText(context.getString(R.string.unknown));
        }
        temperature.setText(String.valueOf(observation.getTemp()));
        // Unit setting 1 shows Celsius; any other value shows Fahrenheit.
        temperatureUnit.setText(TemperatureFormatter.getTemperatureUnit(context)
                == 1 ? "℃" : "℉");
        List<WeatherData.DayForecast> list = weatherData.getForecasts();
        // Fewer than five daily entries leave the high, low, large icon, forecast slots and chart
        // untouched. Index 0 is read as today, and indexes 1 to 4 fill the four slots.
        if (list != null && list.size() >= 5) {
            WeatherData.DayForecast today = list.get(0);
            maxTemperature.setText("" + today.getHigh() + "°");
            minTemperature.setText("" + today.getLow() + "°");
            // The large icon gets the raw observation code, which loadConditionIcon adjusts on its
            // own.
            loadConditionIcon(context, conditionIcon, observation.getIconCode());
            bindForecast(context, list.get(1), forecastIcon1, forecastWeek1, forecastText1);
            bindForecast(context, list.get(2), forecastIcon2, forecastWeek2, forecastText2);
            bindForecast(context, list.get(3), forecastIcon3, forecastWeek3, forecastText3);
            bindForecast(context, list.get(4), forecastIcon4, forecastWeek4, forecastText4);
            List<WeatherData.DayForecast> nextDays = new ArrayList<>();
            nextDays.add(list.get(1));
            nextDays.add(list.get(2));
            nextDays.add(list.get(3));
            nextDays.add(list.get(4));
            // The chart gets the same four days shown in the slots, together with the item's
            // location flag.
            chartHelper.setData(nextDays, item.useLocation);
        }
    }

    private void bindForecast(Context context, WeatherData.DayForecast item, ImageView icon,
            TextView weekText, TextView condition) {
        // A null entry leaves its slot's icon and texts unchanged.
        if (item == null) {
            return;
        }
        int code = item.getIconCode();
        loadConditionIcon(context, icon, code);
        String week = null;
        try {
            // Long.valueOf turns the date into a number that SimpleDateFormat formats as
            // milliseconds; any exception leaves week null, and the slot shows "--".
            week = dateFormat.format(Long.valueOf(item.getDate()));
        } catch (Exception e) {
        }
        weekText.setText(TextUtils.isEmpty(week) ? "--" : week);
        String[] weatherState = this.context.getResources()
                .getStringArray(R.array.weather_condition);
        String text = this.context.getString(R.string.unknown);
        // Unlike the header state text, this text uses the unadjusted code, while the icon above
        // went through adjustWeatherCode inside loadConditionIcon.
        if ((code >= 0 && code <= 47) || code == 3200) {
            text = weatherState[code == 3200 ? 48 : code];
        }
        condition.setText(text);
    }

    private void loadConditionIcon(Context context, ImageView iconView, int code) {
        // The adjustment depends on the weather data stored by bind; the adjusted code then keys
        // both the bundled icon and the URL cache.
        if (weatherData != null) {
            code = CommonWeatherUtils.adjustWeatherCode(weatherData, code);
        }
        int largeIco = WeatherIconMapper.getWeatherLargeIconRes(code);
        // A code with no large icon leaves the view's current image in place, whereas the hourly
        // adapter clears it.
        if (largeIco > 0) {
            // A remote URL replaces the bundled icon only when the city-locked flag is set and a
            // non-empty URL is cached for the adjusted code; the bundled icon serves as
            // placeholder and error image.
            if (CommonWeatherUtils.cityLocked && iconUrlCache != null && !TextUtils
                    .isEmpty(iconUrlCache.get(code))) {
                Glide.with(context)
                        .load(iconUrlCache.get(code))
                        .placeholder(largeIco).error(largeIco).
                        into(iconView);
            } else {
                iconView.setImageResource(largeIco);
            }
        }
    }
}
