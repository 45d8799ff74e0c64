/*
 * Shows the weather page for the first saved city. init inflates the layout, loads the city list
 * into a single WeatherInfoView and registers a preference listener, so city or unit changes
 * reload or redraw it. Load events from WeatherInfoView pass through loadCallback, which sets the
 * title text and background on the UI thread and then hands each event on to an outside listener.
 * The mode field lets the first visibility hint trigger one network refresh.
 */
package com.taldario.lock.weather.fview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import clean.LogFacade;
import clean.NavigationHelper;
import clean.WeatherStatusListener;
import clean.WeatherUtils;
import clean.WidgetSettings;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherCodeMapper;
import com.taldario.lock.weather.other.BaseSuperView;
import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.other.TitleBar;
import com.taldario.lock.weather.other.ViewUtils;
import com.taldario.lock.weather.ui.WeatherSettingActivity;
import com.taldario.lock.weather.ui.WeatherModel;

import java.util.List;

public class WeatherFgtView extends BaseSuperView implements View.OnClickListener {
    /**
     * Application context used for preferences, settings navigation and logging.
     */
    private Context appContext;

    private TitleBar titleBar;
    private TextView titleText;
    private FrameLayout weatherInfoContainer;
    private WeatherInfoView weatherInfoView;
    private FrameLayout weatherContainer;
    private LinearLayout bgContainer;
    private WeatherModel currentCity;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private WeatherStatusListener loadListener;

    /**
     * With mode 1, the first visibility hint forces a refresh and switches the mode to 2. Other
     * values never refresh from the hint.
     */
    private int mode = 2;

    /**
     * Does not call init, so no layout is inflated; the mode constructor calls init itself after
     * this one.
     */
    public WeatherFgtView(Context context) {
        super(context);
    }

    public WeatherFgtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherFgtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WeatherFgtView(Context context, int mode) {
        this(context);
        // Set before init so the mode is in place before any view is built.
        this.mode = mode;
        init();
    }

    private void init() {
        appContext = getContext().getApplicationContext();
        initViews();
        loadWeather();
        registerListeners();
    }

    public void initViews() {
        // Inflates straight into this view; the findViewById calls that follow depend on these ids
        // being in that layout.
        View.inflate(getContext(), R.layout.weather_detail_activity1, this);
        findViewById(R.id.back).setOnClickListener(this);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightBtnColor(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        titleText = findViewById(R.id.current_weather_code_text);
        weatherInfoContainer = findViewById(R.id.weatherinfo);
        weatherContainer = findViewById(R.id.weather_container);
        bgContainer = findViewById(R.id.weather_bg_container);
        // Both this button and the back view are routed to onClick.
        findViewById(R.id.right_btn_layout).setOnClickListener(this);
        titleBar.setBackIconVisible(false);
    }

    public void setBackgroundRes(int res) {
        if (weatherContainer != null) {
            weatherContainer.setBackgroundResource(res);
        }
    }

    public void loadWeather() {
        updateCities(WidgetSettings.getCities(getContext()), null);
        updateTitle();
    }

    /**
     * Picks the first city of the list; an empty list changes nothing. The first call builds the
     * WeatherInfoView, whose constructor already renders any cached weather, and later calls reuse
     * it.
     */
    protected void updateCities(List<WeatherModel> weatherModels, String curId) {
        if (weatherModels.size() > 0) {
            currentCity = weatherModels.get(0);
            if (weatherInfoView == null) {
                weatherInfoView = new WeatherInfoView(getContext(), currentCity);
                weatherInfoContainer.addView(weatherInfoView);
                // The listener is attached after that first cached render, so the events of that
                // render do not reach loadCallback.
                weatherInfoView.setOnWeatherLoadListener(loadCallback);
            } else {
                // setCity redraws from cache and may start a request. The posted call below
                // redraws forcibly, and the in-flight flag in WeatherInfoView keeps the two calls
                // from sending two requests.
                weatherInfoView.setCity(currentCity);
                updateTitle();
                ViewUtils.postIfAttached(this, new Runnable() {
                    @Override
                    public void run() {
                        weatherInfoView.loadWeather(true, true);
                    }
                });
            }
        }
    }

    private void updateTitle() {
        if (currentCity != null) {
            titleBar.setTitle(currentCity.getLocation().getDisplayNameOrCity());
        }
    }

    private void refreshTemperature() {
        // weatherInfoView is only created once a city is known; until then there is nothing to redraw.
        if (weatherInfoView != null) {
            weatherInfoView.updateViews(true);
        }
    }

    /**
     * The listener is built once and kept in this field. SharedPreferences keeps only a weak
     * reference to registered listeners, so this field is what keeps it alive.
     */
    private void registerPrefListener() {
        if (prefListener == null) {
            prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // A null key is ignored.
                    if (key == null) {
                        return;
                    }

                    // A changed city list reloads the first city; a changed temperature unit
                    // redraws the current data without a request.
                    if (TextUtils.equals(key, "key_weather_city_ids")) {
                        List<WeatherModel> cities = WidgetSettings.getCities(appContext);
                        updateCities(cities, null);
                    } else if (TextUtils.equals(key, "key_weather_temperature_unit")) {
                        refreshTemperature();
                    }
                }
            };
        }
        // The city list and the temperature unit are both kept in SharedPrefs.
        SharedPrefs.getPrefs(appContext).registerOnSharedPreferenceChangeListener(prefListener);
    }

    public void registerListeners() {
        registerPrefListener();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back) {
            // The back view only records event 1119; no navigation happens in this class.
            LogFacade.logCodeFrom(getContext(), 1119);
        } else if (viewId == R.id.right_btn_layout) {
            // Opens the settings screen and records event 1044.
            NavigationHelper.getInstance().startWithSourceOne(appContext, WeatherSettingActivity.class);
            LogFacade.logCodeFrom(appContext, 1044);
        }
    }

    /**
     * Forwards weather load events and updates the title and background.
     */
    private final WeatherStatusListener loadCallback = new WeatherStatusListener() {
        @Override
        public void onShow() {
            ViewUtils.postIfAttached(WeatherFgtView.this, new Runnable() {
                @Override
                public void run() {
                    titleText.setText(getContext().getResources().getString(R.string.xrefreshview_header_hint_loading));
                }
            });
            if (loadListener != null) {
                loadListener.onShow();
            }
        }

        @Override
        public void onShowAt(int code) {
            ViewUtils.postIfAttached(WeatherFgtView.this, new Runnable() {
                @Override
                public void run() {
                    updateTitle();
                    // Runs after a successful request, restoring the city title and hiding the
                    // refresh spinner.
                    weatherInfoView.stopRefreshing();
                }
            });

            NavigationHelper.getInstance().release();

            if (loadListener != null) {
                loadListener.onShowAt(code);
            }
        }

        @Override
        public void onHide() {
            if (loadListener != null) {
                loadListener.onHide();
            }
            // The default background is used only when the city has no weather at all after a
            // failed load.
            if (currentCity != null && currentCity.getWeather() == null) {
                setBackgroundRes(R.drawable.auge_weather_default_bg);
            }
        }

        @Override
        public void onHideAt(final int code) {
            ViewUtils.postIfAttached(WeatherFgtView.this, new Runnable() {
                @Override
                public void run() {
                    // Categories 1 and 3200 get the sunny background, and every other category
                    // gets the cloudy one; for example, a category of 3200 sets the sunny image.
                    int category = WeatherCodeMapper.toCategory(appContext, code);
                    int res = R.drawable.auge_weather_cloud_bg;
                    if (category == 1) {
                        res = R.drawable.auge_weather_sunny_bg;
                    } else if (category == 3200) {
                        res = R.drawable.auge_weather_sunny_bg;
                    }
                    setBackgroundRes(res);
                    titleText.setText(WeatherUtils.getConditionName(appContext, code));
                    // Unlike the other events, this one is forwarded inside the posted runnable,
                    // so it reaches the outside listener after the title and background have
                    // changed.
                    if (loadListener != null) {
                        loadListener.onHideAt(code);
                    }
                }
            });
        }

    };

    public void setOnWeatherLoadListener(WeatherStatusListener listener) {
        this.loadListener = listener;
    }

    /**
     * Only logs event 1102 through the info view; no data is reloaded.
     */
    public void refreshInfo() {
        if (weatherInfoView != null) {
            weatherInfoView.reportShown();
        }
    }

    /**
     * Unlike updateCities, an empty or null list keeps the previous city. If no city is known,
     * setCity receives null and the info view's load returns early.
     */
    public void reloadCity() {
        List<WeatherModel> list = WidgetSettings.getCities(getContext());
        if (list != null && list.size() > 0) {
            currentCity = list.get(0);
        }
        if (currentCity != null) {
            titleBar.setTitle(currentCity.getLocation().getDisplayNameOrCity());
        }
        if (weatherInfoView != null) {
            weatherInfoView.setCity(currentCity);
        }
    }

    /**
     * Starts a network request through the swipe-refresh path and logs event 1116.
     */
    public void refreshWeather() {
        if (weatherInfoView != null) {
            weatherInfoView.refreshWithStats();
        }
    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected int getLayoutResID() {
        return 0;
    }

    /**
     * Each visibility hint logs event 1102. Mode 1 also forces one refresh and then switches to
     * mode 2, so later hints do not refresh.
     */
    @Override
    public void setViewVisibleHint(boolean isVisibleHint) {
        super.setViewVisibleHint(isVisibleHint);
        if (isVisibleHint) {
            refreshInfo();
            if (1 == mode) {
                mode = 2;
                refreshWeather();
            }
        }
    }
}
