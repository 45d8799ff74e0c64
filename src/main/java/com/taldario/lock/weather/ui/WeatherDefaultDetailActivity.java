/*
 * Shows the weather detail layout and asks its WeatherFgtView to reload the city every time the
 * activity resumes. This refreshes it on first display and again after returning from another
 * screen.
 */
package com.taldario.lock.weather.ui;

import android.app.Activity;
import android.os.Bundle;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.fview.WeatherFgtView;

public class WeatherDefaultDetailActivity extends Activity {
    private WeatherFgtView weatherView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_auge_new_detail);

        weatherView = (WeatherFgtView) findViewById(R.id.weather_fgt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // findViewById gives null when the layout lacks this id, and the check skips the reload in
        // that case.
        if (weatherView != null) {

            weatherView.reloadCity();
        }
    }

}
