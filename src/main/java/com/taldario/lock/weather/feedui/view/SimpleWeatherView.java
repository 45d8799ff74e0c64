/*
 * A compact current-weather panel. It inflates the layout named by the lw_layout attribute, or
 * weather_provider_layout_new by default, and binds its views. setWeatherInfo then fills them with
 * the current temperature and unit, condition icon and text, today's high and low, and wind speed.
 * The loading and error hooks from BaseWeatherView do nothing here.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import clean.LogUtil;
import clean.TemperatureFormatter;
import clean.WeatherIconResolver;
import clean.WeatherUtils;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.ui.BaseWeatherView;

public class SimpleWeatherView extends BaseWeatherView {

    private ImageView windIcon;
    private TextView tempText;
    private TextView unitText;
    private ImageView weatherIcon;
    private TextView weatherCode;
    private TextView tempUpText;
    private TextView tempDownText;
    private TextView windText;

    public SimpleWeatherView(Context context) {
        this(context, null);
    }

    public SimpleWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads lw_layout from the WeatherWidgetView styleable, using defStyleAttr as the default
        // style.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WeatherWidgetView, defStyleAttr, 0);
        int layout = attributes.getResourceId(R.styleable.WeatherWidgetView_lw_layout, R.layout.weather_provider_layout_new);
        inflate(context, layout, this);

        // Views are looked up only after inflation, so a custom layout must contain all eight ids
        // used here.
        findViews();
    }

    private void findViews() {
        weatherIcon = (ImageView)findViewById(R.id.weather_icon);
        weatherCode = (TextView)findViewById(R.id.weather_code);
        tempText = (TextView)findViewById(R.id.weather_temp);
        unitText = (TextView)findViewById(R.id.weather_unit);
        tempUpText = (TextView)findViewById(R.id.temp_up_tv);
        tempDownText = (TextView)findViewById(R.id.temp_down_tv);
        windIcon = (ImageView)findViewById(R.id.wind_icon);
        windText = (TextView)findViewById(R.id.wind_tv);
    }

    @Override
    protected void showLoading() {

    }

    @Override
    protected void hideLoading() {

    }

    @Override
    protected void showError() {

    }

    public void setWeatherInfo(WeatherInfo weatherData) {
        // Index of today's entry in the daily forecasts, used for the high and low. weatherData
        // and its current, daily and wind data must all be present.
        int todayStart = WeatherUtils.findTodayStartIndex(weatherData);
        // Prepending "" turns the formatted value into a String for setText.
        tempText.setText(""+TemperatureFormatter.formatTemperature(getContext(), weatherData.getCurrent().getTemperature()));
        // A unit setting of 1 shows C; any other value shows F.
        if (TemperatureFormatter.getTemperatureUnit(getContext()) == 1) {
            unitText.setText("C");
        } else {
            unitText.setText("F");
        }
        // The icon resource is resolved from the same condition code that is logged below.
        weatherIcon.setImageResource(WeatherIconResolver.getIconResource(getContext(), getContext().getResources(), WeatherUtils.getConditionCode(weatherData)));
        weatherCode.setText(WeatherUtils.getConditionText(getContext(), weatherData));
        LogUtil.log("SimpleWeatherView", WeatherUtils.getConditionText(getContext(), weatherData) + " code =" + WeatherUtils.getConditionCode(weatherData));
        // High and low carry only a degree sign; the unit is shown once, beside the current
        // temperature.
        tempUpText.setText(TemperatureFormatter.formatTemperature(getContext(), weatherData.getDailyForecasts().get(todayStart).getHighTemp()) + "°");
        tempDownText.setText(TemperatureFormatter.formatTemperature(getContext(), weatherData.getDailyForecasts().get(todayStart).getLowTemp()) + "°");
        // Speed is rounded to a whole number before the unit, so 12.6 shows as 13 followed by the
        // unit text.
        windText.setText(Math.round(weatherData.getWind().getWindSpeed()) + WeatherUtils.getSpeedUnit(getContext()));
    }
}
