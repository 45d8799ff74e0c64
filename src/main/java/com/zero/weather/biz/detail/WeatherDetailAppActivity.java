/*
 * Shows the current weather of one stored city, chosen by the "input_city_id" intent extra, in a
 * fullscreen-flagged, title-less window that is resized to part of the screen. onCreate binds the
 * views before handleIntent fills them, and onNewIntent runs handleIntent again when a new intent
 * reaches this instance. The city's condition code picks both the background drawable and the
 * condition name shown.
 */
package com.zero.weather.biz.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import clean.DateUtils;
import clean.TemperatureFormatter;
import clean.WeatherUtils;

import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.ui.WeatherModel;
import com.zero.weather.R;

public class WeatherDetailAppActivity  extends Activity implements View.OnClickListener {
    private ConstraintLayout parentLayout;
    private TextView temperatureView;
    private TextView weatherCodeView;
    private TextView dateView;
    private TextView locationView;
    private ImageView exitButton;
    private Context context;
    private String cityId;
    private WeatherModel cityWeather;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which the framework enforces,
        // so these calls come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_weather_detail);
        // initViews must run before handleIntent, which writes into the views it looks up.
        initViews();
        handleIntent(getIntent());
        reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        reset();
    }

    private void handleIntent(Intent intent) {
        // With a null intent, cityId keeps its previous value, so the same city is looked up
        // again.
        if (intent != null) {
            cityId = intent.getStringExtra("input_city_id");
        }
        cityWeather = WeatherManager.CityStore.findCityWeather(cityId, this);
        // If the city or its weather is missing, every view keeps what it showed before, which is
        // the layout's defaults on first launch.
        if (cityWeather != null && cityWeather.getWeather() != null && cityWeather.getCity() != null) {
            int conditionCode = WeatherUtils.getConditionCode(cityWeather.getWeather());
            int bgRes = getBackgroundRes(conditionCode);
            // -1 comes from codes getBackgroundRes does not map, and leaves the current background
            // in place.
            if (bgRes != -1) {
                parentLayout.setBackgroundResource(bgRes);
            }
            // Concatenating with "" turns the formatted value into a String, whatever type
            // formatTemperature returns.
            temperatureView.setText("" + TemperatureFormatter.formatTemperature(context, cityWeather.getWeather().getCurrent().getTemperature()));
            weatherCodeView.setText(WeatherUtils.getConditionName(context, conditionCode));
            // Shows the device's current day, not a time taken from the weather data.
            dateView.setText(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
            locationView.setText(cityWeather.getCity().getDisplayNameOrCity());
        }
    }

    public void initViews() {
        parentLayout = findViewById(R.id.weather_detail_parent_cl);
        temperatureView = findViewById(R.id.weather_temp);
        weatherCodeView = findViewById(R.id.weather_code);
        dateView = findViewById(R.id.date_tv);
        locationView = findViewById(R.id.weather_location);
        exitButton = findViewById(R.id.weather_detail_exit_btn);
        exitButton.setOnClickListener(this);
        adViewStub = findViewById(R.id.native_ad_view_stub);
        Display display = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams params = getWindow().getAttributes(); // 获取窗口当前的参数值
        // The cast truncates: a 1920 px tall screen gives 1536, and a 1080 px wide one gives 1036
        // (1036.8 cut down).
        params.height = (int) (display.getHeight() * 0.80); // 高度设置为屏幕的0.8
        params.width = (int) (display.getWidth() * 0.96); // 宽度设置为屏幕的0.96
        getWindow().setAttributes(params);
    }

    private ViewStub adViewStub;

    @Override
    public void onClick(View v) {
        // The exit button is the only view registered with this listener.
        if (v.getId() == R.id.weather_detail_exit_btn) {
            finish();
        }
    }

    /**
     * Maps a weather code to a background drawable; 5 (rain and snow) gives rainy.
     */
    private int getBackgroundRes(int icon) {
        // For example, 32 gives sunny, 44 cloudy, 46 snow, and any unlisted code such as 0 gives
        // -1.
        if (icon == 32) {
            return R.drawable.sunny;
        }
        if (icon == 26 || icon == 27 || icon == 28 || icon == 29 || icon == 30 || icon == 44) {
            return R.drawable.cloudy;
        }
        if (icon == 5 || icon == 6 || icon == 10 || icon == 18 || icon == 35) {
            return R.drawable.rainy;
        }
        if (icon == 19 || icon == 20 || icon == 21 || icon == 22) {
            return R.drawable.smog;
        }
        if (icon == 7 || icon == 13 || icon == 14 || icon == 15 || icon == 16 || icon == 41 || icon == 42 || icon == 43 || icon == 46) {
            return R.drawable.snow;
        }
        return -1;
    }

    private void reset() {
    }

}
