/*
 * Tries to find the device's weather location: while a sun and clouds animate, it asks for a
 * network location fix and then requests weather from WeatherManager, by that location or by the
 * selected stored city. On success it saves the city and its weather, adjusts unit settings by
 * country, opens the home screen and finishes. A 5-second timeout after registering for updates
 * requests weather without a fix. A 30-second task, a weather error, or a failed check at startup
 * instead show a red failure text with retry and add-city buttons, and retry reruns startLocating.
 * All delayed work goes through one handler that onDestroy clears, and a Marker on the event bus
 * closes the screen.
 */
package com.zero.weather.biz.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import clean.BusProvider;
import clean.CountryCodes;
import clean.DisplayUtils;
import clean.Marker;
import clean.TemperatureFormatter;
import clean.WidgetSettings;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherInfoImpl;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.QueryCityActivity;
import com.taldario.lock.weather.ui.WeatherModel;
import com.zero.weather.R;
import com.zero.weather.biz.home.HomeActivity;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoLocationActivity extends Activity implements WeatherManager.WeatherCallback {
    LocationManager locationManager;
    Location lastLocation;
    LocationUpdateListener locationListener;
    WeatherManager weatherManager;

    /**
     * Created while the activity is being constructed on the main thread, so every runnable posted
     * here, including the success handling, runs on the main thread.
     */
    Handler handler = new Handler();
    int loadingFlag;

    ImageView sunIcon;
    ImageView cloudIcon1;
    ImageView cloudIcon2;
    ImageView cloudIcon3;
    ImageView cloudIcon4;
    ImageView cloudIcon5;
    String loadingText;
    String failedText;
    TextView tipView;
    int bottomMarginNormal;
    int bottomMarginWithButtons;
    /**
     * Fires 5 s after location updates are registered and requests weather with whatever
     * lastLocation holds; on a first attempt with no fix that is null, which makes requestWeather
     * fall back to the selected city.
     */
    private Runnable locationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            requestWeather();
        }
    };

    /**
     * Posted for 30 s by startLocating; requestLocation cancels it when the network provider is
     * enabled, a location fix cancels it, and onDestroy clears it.
     */
    private Runnable loadFailedTask = new Runnable() {
        @Override
        public void run() {
            showFailed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        weatherManager = WeatherManager.getInstance();
        // 130 dp and 180 dp: the tip text sits 50 dp higher while the retry and add-city buttons
        // are shown.
        bottomMarginNormal = DisplayUtils.dpToPx(this, 130);
        bottomMarginWithButtons = DisplayUtils.dpToPx(this, 180);
        bindViews();
        // Registration here pairs with the unregister in onDestroy; until then Marker events reach
        // onEventMainThread.
        BusProvider.getInstance(this).getBus().register(this);
        initState();
        startLocating();
    }

    private void initState() {
        loadingText = getString(R.string.weather_auto_locate_loading);
        failedText = getString(R.string.load_data_failed);
        tipView.setTextColor(Color.parseColor("#444444"));
        tipView.setText(loadingText);
        // One-time defaults from the device locale, guarded by a flag set afterwards. The speed
        // index is 0 for mph countries and 1 for all others.
        if (!SharedPrefs.getBoolean(this, "sp_key_is_country_issetted", false)) {
            // Only fahrenheit countries get a unit written here; other locales keep the unit
            // TemperatureFormatter already holds.
            if (CountryCodes.fahrenheitCountries.contains(Locale.getDefault().getCountry())) {
                TemperatureFormatter.setTemperatureUnit(this, 0);
            }
            if (CountryCodes.mphCountries.contains(Locale.getDefault().getCountry())) {
                SharedPrefs.putInt(this, "sp_key_weather_speed_index", 0);
            } else {
                SharedPrefs.putInt(this, "sp_key_weather_speed_index", 1);
            }
            SharedPrefs.putBoolean(this, "sp_key_is_country_issetted", true);
        }
    }

    private void updateButtonsVisibility(int visibility) {
        findViewById(R.id.retry_button).setVisibility(visibility);
        findViewById(R.id.add_city_tv).setVisibility(visibility);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        // Changes the margin on the tip's existing layout params object.
        if (visibility == View.VISIBLE) {
            layoutParams.bottomMargin = bottomMarginWithButtons;
        } else {
            layoutParams.bottomMargin = bottomMarginNormal;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Marker marker) {
        // Any non-null Marker finishes the screen, whatever it carries.
        if (marker != null) {
            finish();
        }
    }

    private void startLocating() {
        // When this check fails, the failure state is shown after 1.5 s, but the steps below still
        // run, so a location request starts anyway and a later success can still open the home
        // screen.
        if (!org.interlaken.common.net.b.a(this)) {
            tipView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(AutoLocationActivity.this, AutoLocationActivity.this.getString(R.string.invite_friend_enable_server_fail_toast), Toast.LENGTH_SHORT).show();
                    showFailed();
                }
            }, 1500L);

        }
        startCloudAnimation();
        // Posted before requestLocation, which may cancel it at once when the network provider is
        // enabled.
        handler.postDelayed(loadFailedTask, 30000);
        requestLocation();
        tipView.setTextColor(Color.parseColor("#444444"));
        tipView.setText(loadingText);
        // Hides the buttons a failed attempt showed, so a retry starts from the loading state.
        updateButtonsVisibility(View.GONE);

    }

    private void bindViews() {
        sunIcon = findViewById(R.id.location_iv);
        cloudIcon1 = findViewById(R.id.could_1);
        cloudIcon2 = findViewById(R.id.could_2);
        cloudIcon3 = findViewById(R.id.could_3);
        cloudIcon4 = findViewById(R.id.could_4);
        cloudIcon5 = findViewById(R.id.could_5);
        tipView = findViewById(R.id.loading_tip_tv);
    }

    public void startCloudAnimation() {
        sunIcon.setVisibility(View.VISIBLE);
        // The sun uses a negative range, taking the one-sided branch of animateView, and moves
        // faster than the clouds.
        animateView(sunIcon, -20, 700);
        animateCloud(cloudIcon1);
        animateCloud(cloudIcon2);
        animateCloud(cloudIcon3);
        animateCloud(cloudIcon4);
        animateCloud(cloudIcon5);
    }

    public void stopAnimations() {
        sunIcon.clearAnimation();
        cloudIcon1.clearAnimation();
        cloudIcon2.clearAnimation();
        cloudIcon3.clearAnimation();
        cloudIcon4.clearAnimation();
        cloudIcon5.clearAnimation();
    }

    private void animateCloud(View view) {
        animateView(view, 20, 2000);
    }

    /**
     * A positive range swings the view around its place: the clouds' 20 gives +10 dp to -10 dp
     * (range / 2, integer division).
     */
    private void animateView(View view, int range, long duration) {
        int from;
        int to;

        if (range > 0) {
            from = DisplayUtils.dpToPx(this, range / 2);
            to = -DisplayUtils.dpToPx(this, range / 2);
        } else {
            from = 0;
            to = -DisplayUtils.dpToPx(this, range);
        }

        TranslateAnimation anim = new TranslateAnimation(0, 0, from, to);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        // Reverse mode with this many repeats keeps the view swinging back and forth until
        // stopAnimations clears it.
        anim.setRepeatCount(10000);
        anim.setRepeatMode(Animation.REVERSE);

        // Without fill-after, a view returns to its layout position once its animation is cleared.
        anim.setFillAfter(false);
        view.startAnimation(anim);
    }

    /**
     * Handles the add-city and retry views; retry restarts the animations, the 30-second failure
     * task and the location request.
     */
    public void doClick(View view) {
        int id = view.getId();
        if (id == R.id.add_city_tv) {
            openAddCity();
        } else if (id == R.id.retry_button) {
            startLocating();
        }
    }

    private void openAddCity() {
        Intent intent = new Intent(this, QueryCityActivity.class);
        // All extras of the launching intent are copied first, so the "from_where" value put next
        // replaces any copied one.
        intent.putExtras(getIntent());
        intent.putExtra("from_where", 1);
        startActivity(intent);
    }

    private void showFailed() {
        tipView.setTextColor(Color.parseColor("#FD5254"));
        tipView.setText(failedText);
        updateButtonsVisibility(View.VISIBLE);
        // The buttons are made clickable here, the same moment they become visible.
        findViewById(R.id.retry_button).setClickable(true);
        findViewById(R.id.add_city_tv).setClickable(true);
        stopAnimations();
    }

    private void requestLocation() {
        try {
            // A retry drops the listener of the attempt before, which no fix may have removed.
            removeLocationUpdates();
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With the network provider off, weather is requested at once, and only the 30-second
            // task or a weather error can then show the failure state.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationListener = new LocationUpdateListener();
                // Asks for updates at least 1000 ms apart with no minimum distance, so the first
                // fix of any size triggers the listener.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                handler.removeCallbacks(locationTimeoutTask);
                // Removing the 30-second task means that, from here on, failure is shown only
                // through onError after the 5-second timeout's weather request.
                handler.removeCallbacks(loadFailedTask);
                handler.postDelayed(locationTimeoutTask, 5000);
            } else {
                requestWeather();
            }
        } catch (Exception e) {
        }
    }

    private void requestWeather() {
        CityLocation selectedCity = null;
        // Only without a fix does the request carry the selected stored city, which may itself be
        // null.
        if (lastLocation == null) {
            WeatherModel selected = WeatherManager.CityStore.getSelectedCity();
            if (selected != null)
                selectedCity = selected.getCity();
        }
        WeatherManager.WeatherRequest request = new WeatherManager.WeatherRequest(selectedCity, lastLocation,
                "AutoLocationfsdafdsafsd");
        weatherManager.loadWeather(request, this);
    }

    /**
     * 关闭 LocationManager
     */
    private void removeLocationUpdates() {
        // Acts only when both a manager and a listener exist, and nulls both, so repeated calls do
        // nothing and requestLocation gets a fresh manager.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            locationManager = null;
        }
    }

    @Override
    public void onSuccess(final WeatherInfo weatherInfo) {
        // WeatherManager may call back on another thread; posting moves the work to the main
        // thread where views and startActivity are used.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int fromWhere = loadingFlag;
                loadingFlag = 0;
                boolean hasSelectedCity = false;
                final Context context = AutoLocationActivity.this;
                // With no held city, a WeatherInfoImpl result is stored and saved here, and
                // hasSelectedCity stops the block below from adding it again; any other result
                // type ends the callback with nothing changed.
                if (WeatherManager.CityHolder.getCity() == null) {
                    if (weatherInfo instanceof WeatherInfoImpl) {
                        CityLocation city = ((WeatherInfoImpl) weatherInfo).getCity();
                        WidgetSettings.saveCity(context, city);
                        long updateTime = WidgetSettings.getUpdateTime(context, city.getId());
                        WeatherModel weatherModel = new WeatherModel(city, weatherInfo, updateTime, updateTime);
                        WeatherManager.CityStore.addCityWeather(weatherModel);
                        hasSelectedCity = true;
                    } else {
                        return;
                    }
                }
                CityLocation city = ((WeatherInfoImpl) weatherInfo).getCity();

                // Written only once; later successes keep whatever value is stored.
                if (SharedPrefs.contains(context, "key_weather_auto_location") == false) {
                    SharedPrefs.putBoolean(context, "key_weather_auto_location", true);
                }

                // When a city is already held, the result is added as a new model and also made
                // the selected city.
                if (hasSelectedCity == false) {
                    long updateTime = WidgetSettings.getUpdateTime(context, city.getId());
                    WeatherModel weatherModel = new WeatherModel(city, weatherInfo, updateTime, updateTime);
                    WeatherManager.CityStore.addCityWeather(weatherModel);
                    WeatherManager.CityStore.setSelectedCity(weatherModel);
                }
                WidgetSettings.saveCity(context, city);
                WidgetSettings.saveWeather(context, city, weatherInfo);

                // Set default temperature unit by country.
                if (CountryCodes.fahrenheitCountries.contains(city.getCountryCode())) {
                    TemperatureFormatter.setTemperatureUnit(context, 0);
                }

                // Only switches to mph; unlike initState, there is no branch writing 1 for other
                // countries.
                if (CountryCodes.mphCountries.contains(city.getCountryCode())) {
                    SharedPrefs.putInt(context, "sp_key_weather_speed_index", 0);
                }

                // Stores the city id, which HomePresenter compares against city ids to pick the
                // front city.
                WeatherManager.CityStore.setCurrentCityName(city.getId());
                clearAllAnimations();

                // Stops updates and the 5-second timeout before leaving, so neither can request
                // weather again after the home screen opens.
                removeLocationUpdates();
                handler.removeCallbacks(locationTimeoutTask);
                startActivity(new Intent(context, HomeActivity.class));
                finish();
            }
        });
    }

    private void clearAllAnimations() {
        stopAnimations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending post so no task touches views after destruction, and stops the
        // location updates that would post again.
        handler.removeCallbacksAndMessages(null);
        removeLocationUpdates();
        BusProvider.getInstance(this).getBus().unregister(this);
    }

    @Override
    public void onError(int errorCode) {
        // Any error code leads to the same failure state with retry and add-city buttons.
        showFailed();
    }

    /**
     * Reacts only to the first non-null fix while the activity is not finishing, and turns it into
     * a weather request by location.
     */
    private class LocationUpdateListener implements LocationListener {

        @Override
        public void onProviderDisabled(String provider) {
            onLocationChanged((Location) null);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null && !isFinishing()) {
                removeLocationUpdates();
                if (handler != null) {
                    // Clears every pending post on the handler, including the 5-second timeout and
                    // the 30-second failure task, so only this fix drives the request.
                    handler.removeCallbacksAndMessages(null);
                }
                lastLocation = location;
                requestWeather();
            }
        }
    }

}
