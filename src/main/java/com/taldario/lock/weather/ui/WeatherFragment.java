/*
 * Shows one city's weather page inside a pager. onCreate finds the city's stored weather model,
 * and onCreateView binds the current, hourly, daily, two-day and detail views. It then either
 * renders cached info or asks WeatherManager for fresh data, which returns through onSuccess or
 * onError. A successful load saves the info through WidgetSettings, re-reads the model from the
 * city store and renders again. The static currentIndex and cacheMissed are shared by every
 * instance: selectPage sets currentIndex, and a page posts its show event from updateWeatherViews
 * only when its fragmentIndex matches. A config switch can add a web feed below the cards, with a
 * back bar that steps back through web history or scrolls back to the cards.
 */
package com.taldario.lock.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import clean.BusProvider;
import clean.SimpleCallback;
import clean.WeatherEvent;
import clean.UrlParamBuilder;
import clean.WeatherNotifier;
import clean.TemperatureFormatter;
import clean.WidgetSettings;
import clean.WeatherIconResolver;
import clean.WeatherUtils;
import clean.PropConfig;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.feedui.consecutivescroller.ConsecutiveScrollerLayout;
import com.taldario.lock.weather.feedui.view.DailyDetailForecastView;
import com.taldario.lock.weather.feedui.view.FeedWebView;
import com.taldario.lock.weather.feedui.view.HourForecastView;
import com.taldario.lock.weather.feedui.view.ReminderView;
import com.taldario.lock.weather.feedui.view.SimpleWeatherView;
import com.taldario.lock.weather.feedui.view.SunRiseSetView;
import com.taldario.lock.weather.feedui.view.WeatherDedtailCards;
import com.taldario.lock.weather.feedui.view.WeatherDetailCardsContainer;


import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherFragment extends WeatherBaseFragment implements WeatherManager.WeatherCallback {
    /**
     * Bundle keys read in onCreate. onSaveInstanceState writes back only the index and the city
     * id, so a recreated fragment without arguments gets those two, while the refresh flag comes
     * only from arguments.
     */
    private static final String KEY_FRAGMENT_INDEX = "fragment_index";
    private static final String KEY_CITY_ID = "input_city_id";
    private static final String KEY_NEED_REFRESH = "fragment_need_refresh";
    /**
     * Shared by all instances to format visibility: with at most two fraction digits, 3.14159
     * shows as 3.14 and 10.0 shows as 10.
     */
    public static NumberFormat numberFormat = NumberFormat.getInstance();

    static {
        numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * The "EE" pattern gives the abbreviated weekday name in the default locale, used for the
     * day-after-tomorrow label.
     */
    SimpleDateFormat weekdayFormat = new SimpleDateFormat("EE");

    /**
     * Last page index passed to selectPage; updateWeatherViews compares it with fragmentIndex so
     * only the selected page posts the show event.
     */
    public static int currentIndex;
    /**
     * Set true when a selected page or a failed load has no weather info; reset to false after a
     * successful load or a selection that has data.
     */
    public static boolean cacheMissed;
    String cityId;
    int fragmentIndex;
    boolean needRefresh;
    boolean adsEnabled;
    Activity activity;
    private WeatherModel weatherModel;
    // 1: cards container already visible, 2: visibility requested before the cards were bound
    private int pendingVisibleState = 0;
    private SimpleCallback placeholder = new SimpleCallback() {
    };
    private View rootView;
    private ConsecutiveScrollerLayout scrollerLayout;
    private FeedWebView feedWebView;
    private View feedViewRoot;
    private View feedTitleLayout;
    private View feedBackLayout;
    private TextView backText;

    SwipeRefreshLayout swipeRefreshLayout;

    SimpleWeatherView simpleWeatherView;
    DailyDetailForecastView dailyDetailView;
    HourForecastView hourForecastView;
    ReminderView reminderView;
    View topSpace;

    /**
     * Read from TemperatureFormatter in onAttach.
     */
    int temperatureUnit;
    private int currentCode;

    TextView tomorrowLabel;
    TextView tomorrowTemperature;
    ImageView tomorrowIcon;
    TextView tomorrowSummary;
    ImageView tomorrowWindIcon;
    TextView tomorrowWindText;
    TextView afterTomorrowLabel;
    TextView afterTomorrowTemperature;
    ImageView afterTomorrowIcon;
    TextView afterTomorrowSummary;
    ImageView afterTomorrowWindIcon;
    TextView afterTomorrowWindText;
View hourForecastLayout;
    WeatherDedtailCards weatherCards;
    WeatherDetailCardsContainer cardsContainer;


    TextView humidityText;
    TextView visibilityText;
    TextView bodyFeelText;
    TextView ultravioletText;
    SunRiseSetView astroView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments take precedence; saved state is read only when there are none, and in that
        // case needRefresh stays false.
        super.onCreate(savedInstanceState);
        Bundle extra = getArguments();
        if (extra != null) {
            this.fragmentIndex = extra.getInt(KEY_FRAGMENT_INDEX, -1);
            this.cityId = extra.getString(KEY_CITY_ID);
            this.needRefresh = extra.getBoolean(KEY_NEED_REFRESH, false);
        } else if (savedInstanceState != null) {
            this.fragmentIndex = savedInstanceState.getInt(KEY_FRAGMENT_INDEX, -1);
            this.cityId = savedInstanceState.getString(KEY_CITY_ID);
        }
        // activity was set in onAttach, which runs before onCreate. The lookup can return null,
        // and onCreateView tries it once more.
        weatherModel = WeatherManager.CityStore.findCityWeather(this.cityId, activity);
        // Ads are enabled when the property equals "1", and the default "1" also enables them when
        // the property is absent.
        adsEnabled = "1".equals(PropConfig.getString(getContext(), "juhe_result_ads_config.prop", "home_native_ads_enable", "1"));

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // If the cards are bound, the home-up tip is shown at once; otherwise state 2 defers it
        // until bindViews. loadAds does nothing until cardsContainer exists.
        if (visible) {
            if (cardsContainer != null) {
                pendingVisibleState = 1;
                cardsContainer.updateHomeUpTip(true);
            } else {
                pendingVisibleState = 2;
            }
            loadAds();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The card animation is stopped and the feed web view destroyed together with the view
        // hierarchy; both checks cover a view that was never created.
        if (this.cardsContainer != null) {
            this.cardsContainer.stopHomeUpAnimation();
        }
        if (this.feedWebView != null) {
            this.feedWebView.destroy();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Most methods use this cached activity as their Context. The cast requires the host
        // context to be an Activity.
        activity = (Activity) context;
        temperatureUnit = TemperatureFormatter.getTemperatureUnit(context);
        // cardsContainer is non-null here only if this instance kept views from an earlier
        // onCreateView.
        if (cardsContainer != null) {
            cardsContainer.playHomeUpAnimation(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (cardsContainer != null) {
            cardsContainer.playHomeUpAnimation(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reminderView != null) {
            // The reminder icon animation is restarted each time the page resumes.
            reminderView.startIconAnimation();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public String getCityName() {
        // Returns an empty string while detached or before a model has been found.
        if (!isAdded() || weatherModel == null) {
            return "";
        }
        return weatherModel.getCity().getDisplayNameOrCity();
    }

    /**
     * Runs when a load fails and no cached info exists: it empties the hourly list, turns off card
     * actions and posts the hide event. The hourForecastView check skips all of this before
     * onCreateView has bound the views.
     */
    private void clearWeatherData() {
        if (hourForecastView == null) {
            return;
        }
        hourForecastView.setData(null);
        weatherCards.setIsDealAction(false);
        cardsContainer.setIsDealAction(false);
        postHideEvent();
    }

    private void requestWeatherData() {
        // When this check on activity fails, no request is sent. After 1.5 s the spinner stops
        // and, only for a pull-to-refresh, the failure toast shows; with no cached info the page
        // is also cleared.
        if (!org.interlaken.common.net.b.a(activity)) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(R.string.invite_friend_enable_server_fail_toast);
                }
            }, 1500);
            if (weatherModel == null || weatherModel.getWeatherInfo() == null) {
                cacheMissed = true;
                clearWeatherData();
            }
            return;
        }

        // weatherModel must be non-null here: onCreateView wires refresh and calls this only with
        // a model, and selectPage checks the model first. The result arrives through onSuccess or
        // onError.
        WeatherManager.WeatherRequest request = new WeatherManager.WeatherRequest(weatherModel.getCity(), WeatherFragment.class.getSimpleName());

        WeatherManager.getInstance().loadWeather(request, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, from the cached activity rather than the given
        // inflater.
        rootView = LayoutInflater.from(activity).inflate(R.layout.weather_fragment_layout, null);
        simpleWeatherView = (SimpleWeatherView) rootView.findViewById(R.id.simple_weather_info);
        dailyDetailView = (DailyDetailForecastView) rootView.findViewById(R.id.daily_detail_forecast);
        hourForecastView = (HourForecastView) rootView.findViewById(R.id.hour_detail_forecast);
        reminderView = (ReminderView) rootView.findViewById(R.id.reminder);
        topSpace = rootView.findViewById(R.id.top_space);
        topSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the top space scrolls the card container down by that space's own
                // height.
                cardsContainer.smoothScrollTo(0, topSpace.getHeight());
            }
        });
        // bindViews must run before updateWeatherViews below, which uses weatherCards,
        // cardsContainer and the two-day views.
        bindViews(rootView);
        if (weatherModel==null){
            weatherModel = WeatherManager.CityStore.findCityWeather(this.cityId, activity);
        }
        humidityText = (TextView) rootView.findViewById(R.id.tv_humidity_number);
        visibilityText = (TextView) rootView.findViewById(R.id.tv_visibility_number);
        bodyFeelText = (TextView) rootView.findViewById(R.id.tv_body_feel);
        ultravioletText = (TextView) rootView.findViewById(R.id.tv_ultraviolet_rays);
        astroView = (SunRiseSetView) rootView.findViewById(R.id.sun_rise_set);
        // Without a model, swipeRefreshLayout stays null and nothing is requested or rendered.
        if (weatherModel != null) {
            this.swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            this.swipeRefreshLayout.setColorSchemeResources(R.color.logo_color);
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    needRefresh = true;
                    requestWeatherData();
                }
            });
            // With no cached info a network load starts; otherwise the cache renders at once, and
            // a pull-to-refresh later goes through onSuccess.
            if (this.weatherModel != null && this.weatherModel.getWeatherInfo() == null) {
                requestWeatherData();
            } else {
                updateWeatherViews();
            }
        }
        refreshCards();

        return rootView;
    }

    public void refreshCards() {
        if (cardsContainer != null) {
            cardsContainer.updateHomeUpTip(true);
        }
    }

    private void bindViews(View view) {
        tomorrowLabel = (TextView) view.findViewById(R.id.tomorrow_tv);
        tomorrowTemperature = (TextView) view.findViewById(R.id.tomorrow_temperature);
        tomorrowIcon = (ImageView) view.findViewById(R.id.tomorrow_weather_status);
        tomorrowSummary = (TextView) view.findViewById(R.id.tomorrow_weather_summary);
        tomorrowWindIcon = (ImageView) view.findViewById(R.id.tomorrow_wind_status);
        tomorrowWindText = (TextView) view.findViewById(R.id.tomorrow_wind_summary);
        afterTomorrowLabel = (TextView) view.findViewById(R.id.atomorrow_tv);
        afterTomorrowTemperature = (TextView) view.findViewById(R.id.atomorrow_temperature);
        afterTomorrowIcon = (ImageView) view.findViewById(R.id.atomorrow_weather_status);
        afterTomorrowSummary = (TextView) view.findViewById(R.id.atomorrow_weather_summary);
        afterTomorrowWindIcon = (ImageView) view.findViewById(R.id.atomorrow_wind_status);
        afterTomorrowWindText = (TextView) view.findViewById(R.id.atomorrow_wind_summary);
        hourForecastLayout = view.findViewById(R.id.hour_forecast_layout);
        weatherCards = (WeatherDedtailCards) view.findViewById(R.id.card_root);
        cardsContainer = (WeatherDetailCardsContainer) view.findViewById(R.id.card_scroll_root);
        // State 2 means setUserVisibleHint ran before the cards existed; the deferred tip is shown
        // now and the state is reset.
        if (pendingVisibleState == 2) {
            pendingVisibleState = 0;
            cardsContainer.updateHomeUpTip(true);
        }
        scrollerLayout = (ConsecutiveScrollerLayout) view.findViewById(R.id.scroller_layout);
        setupFeedViews(view);
    }

    private void setupFeedViews(View view) {
        // The feed is enabled only when the switch equals 1; the default of 0 keeps it hidden.
        final boolean isFeedEnable = PropConfig.getInt(getContext(), "feed_info.prop", "switch", 0) == 1;
        feedTitleLayout = view.findViewById(R.id.feed_title_layout);
        feedViewRoot = view.findViewById(R.id.feed_viewroot);
        feedBackLayout = view.findViewById(R.id.feed_back_layout);
        feedWebView = (FeedWebView) view.findViewById(R.id.feed_web_view);
        backText = (TextView) view.findViewById(R.id.tv_back);
        if (isFeedEnable) {
            feedBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back bar first steps back in web history. Only when there is none does
                    // it scroll to the cards and turn consecutive scrolling back on for the sticky
                    // view and the web view.
                    if (feedWebView.goBackIfPossible()) {
                        return;
                    }

                    scrollerLayout.scrollToChild(cardsContainer);
                    scrollerLayout.setStickViewIsConsecutive(true);
                    scrollerLayout.setWebViewIsConsecutive(true);
                }
            });
            scrollerLayout.setOnVerticalScrollChangeListener(new ConsecutiveScrollerLayout.OnVerticalScrollChangeListener() {
                @Override
                public void onScrollChange(View host, int scroll, int dy) {
                    // The back bar is visible while the scroller reports isScrollTop and hidden
                    // otherwise; visibility is changed only when it differs from that state.
                    boolean scrollTop = ((ConsecutiveScrollerLayout) host).isScrollTop();
                    if (scrollTop && feedBackLayout.getVisibility() == View.GONE) {
                        feedBackLayout.setVisibility(View.VISIBLE);

                    }
                    if (!scrollTop && feedBackLayout.getVisibility() == View.VISIBLE) {
                        feedBackLayout.setVisibility(View.GONE);
                    }
                }
            });
            setupWebView(feedWebView);
            // In this branch showFeedViews reveals the feed views once a page finishes loading.
            loadFeedUrl();
        } else {
            feedTitleLayout.setVisibility(View.GONE);
            feedWebView.setVisibility(View.GONE);
            feedViewRoot.setVisibility(View.GONE);
        }
    }

    private void showFeedViews() {
        feedViewRoot.setVisibility(View.VISIBLE);
        feedTitleLayout.setVisibility(View.VISIBLE);
        feedWebView.setVisibility(View.VISIBLE);
    }

    private void setupWebView(FeedWebView webView) {
        // Links with a scheme other than http or https go to openExternalUrl and are not loaded in
        // the web view; http and https get the default handling. Both overloads apply the same
        // rule, since older platforms call the String variant.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showFeedViews();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if (!isHttpUrl(request.getUrl().toString())) {
                    openExternalUrl(getContext(), request.getUrl().toString());
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isHttpUrl(url)) {
                    openExternalUrl(getContext(), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (backText != null && view != null) {
                    // The back label switches between two texts depending on whether the web view
                    // has history; it is re-checked on every progress step because navigation
                    // changes that.
                    backText.setText(view.canGoBack() ? "返回" : "返回天气");
                }
                super.onProgressChanged(view, newProgress);
                // The scroller's layout is refreshed on every progress step while the page loads.
                scrollerLayout.refreshLayout();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    private void loadFeedUrl() {
        String defaultUrl = "https://cpu.baidu.com/1022/APP_ID?scid=CHANNEL_ID";
        // A configured URL replaces the built-in default; UrlParamBuilder then adds parameters
        // using the context before the load.
        String feedUrl = PropConfig.getString(getContext(), "feed_info.prop", "url", defaultUrl);
        String loadUrl = UrlParamBuilder.appendParams(feedUrl, getContext());
        feedWebView.loadUrl(loadUrl);
    }

    private boolean isHttpUrl(String urlStr) {
        boolean isHttpUrl = false;
        Uri url = Uri.parse(urlStr);
        String scheme = url.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            if (scheme.toLowerCase().equals("http")
                    || scheme.toLowerCase().equals("https")) {
                isHttpUrl = true;
            }
        }
        return isHttpUrl;
    }

    private boolean openExternalUrl(Context context, String url) {
        Intent intent = new Intent();
        // tel links open the dialer through ACTION_DIAL; every other scheme uses ACTION_VIEW.
        if ("tel".equals(Uri.parse(url).getScheme())) {
            intent.setAction(Intent.ACTION_DIAL);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
        }

        intent.setData(Uri.parse(url));
        // The component is set to whatever resolveActivity finds. When nothing matches, the start
        // fails inside startIntentSafely and false is returned; callers ignore the result.
        intent.setComponent(intent.resolveActivity(context.getPackageManager()));
        if (startIntentSafely(context, intent)) {
            return true;
        }
        return false;
    }

    private boolean startIntentSafely(Context context, Intent intent) {
        // NEW_TASK lets the start work from a non-activity context. Any exception thrown while
        // starting becomes a false return instead of propagating.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void updateTomorrowForecast() {
        if (weatherModel == null || weatherModel.getWeatherInfo() == null || weatherModel.getWeatherInfo().getDailyForecasts() == null) {
            return;
        }

        int today = WeatherUtils.findTodayStartIndex(weatherModel.getWeatherInfo());
        // At least two daily entries must follow today's start index: with today at 0, a list of
        // size 3 passes (2 < 3), while with today at 1 and size 3 the method returns and the
        // previous texts stay.
        if (today + 2 >= weatherModel.getWeatherInfo().getDailyForecasts().size()) {
            return;
        }


        currentCode = weatherModel.getWeatherInfo().getCurrent().getIconCode();
        WeatherInfo.Daily tomorrowForecast = weatherModel.getWeatherInfo().getDailyForecasts().get(today + 1);
        WeatherInfo.Daily afterTomorrowForecast = weatherModel.getWeatherInfo().getDailyForecasts().get(today + 2);

        tomorrowLabel.setText(getString(R.string.Tomorrow));
        String tomorrow = TemperatureFormatter.convert(activity, tomorrowForecast.getLowTemp()) + getString(R.string.temperature_unit_symbol) + "~" + TemperatureFormatter.convert(activity, tomorrowForecast.getHighTemp()) + getString(R.string.temperature_unit_symbol);
        SpannableString tomorrowSpannableString = new SpannableString(tomorrow);
        // The dark color runs from the start through "~": for "12°~20°", indexOf("~") is 3, so the
        // span covers 0 to 4, "12°~", and the high value keeps the view's own color.
        tomorrowSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, tomorrow.indexOf("~") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tomorrowTemperature.setText(tomorrowSpannableString);
        tomorrowIcon.setImageResource(WeatherIconResolver.getIconResource(activity, getResources(), tomorrowForecast.getIconCode()));
        tomorrowSummary.setText(WeatherUtils.getConditionName(activity, tomorrowForecast.getIconCode()));
        tomorrowWindText.setText(tomorrowForecast.getWindSpeed() + WeatherUtils.getSpeedUnit(activity));

        Date afterTomorrowDate = new Date(afterTomorrowForecast.getTime());

        // Tomorrow gets a fixed string, while the day after shows its weekday from the forecast
        // timestamp.
        afterTomorrowLabel.setText(weekdayFormat.format(afterTomorrowDate));
        String afterTomorrow = TemperatureFormatter.convert(activity, afterTomorrowForecast.getLowTemp()) + getString(R.string.temperature_unit_symbol) + "~" + TemperatureFormatter.convert(activity, afterTomorrowForecast.getHighTemp()) + getString(R.string.temperature_unit_symbol);
        SpannableString afterTomorrowSpannableString = new SpannableString(afterTomorrow);
        afterTomorrowSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, afterTomorrow.indexOf("~") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        afterTomorrowTemperature.setText(afterTomorrowSpannableString);
        afterTomorrowIcon.setImageResource(WeatherIconResolver.getIconResource(activity, getResources(), afterTomorrowForecast.getIconCode()));
        afterTomorrowSummary.setText(WeatherUtils.getConditionName(activity, afterTomorrowForecast.getIconCode()));
        // Only a positive direction rotates the icon; 0 or below leaves its current rotation.
        if (afterTomorrowForecast.getWindDirection() > 0) {
            afterTomorrowWindIcon.setRotation(afterTomorrowForecast.getWindDirection());
        }
        afterTomorrowWindText.setText(afterTomorrowForecast.getWindSpeed() + WeatherUtils.getSpeedUnit(activity));
    }

    public void showReminder() {
        if (reminderView != null) {
            reminderView.scheduleHide(true);
        }
    }

    public void selectPage(int position) {
        // Runs when a page is selected: it records the index and schedules the reminder to hide.
        // With no cached info it only marks cacheMissed.
        currentIndex = position;
        if (reminderView != null) {
            reminderView.scheduleHide(true);
        }
        if (this.weatherModel == null || this.weatherModel.getWeatherInfo() == null) {
            cacheMissed = true;
            return;
        }
        // Stale data starts a reload, but the cached info is still published right away to the
        // city store, the widget settings and the bus.
        if (WeatherUtils.isWeatherExpired(activity, weatherModel)) {
            requestWeatherData();
        }
        cacheMissed = false;
        WeatherManager.CityStore.setSelectedCity(weatherModel);
        WidgetSettings.setCityId(activity, weatherModel.getCity().getId());
        WidgetSettings.setWeatherCode(activity, weatherModel.getWeatherInfo().getCurrent().getIconCode());
        WidgetSettings.setNight(activity, WeatherUtils.isNight());
        postShowEvent();
    }

    private void postShowEvent() {
        // Type 3 here and type 4 in postHideEvent are the only event types these two methods set.
        // This one also carries needRefresh and the current condition code, so weatherModel and
        // its info must be present.
        WeatherEvent event = new WeatherEvent();
        event.type = 3;
        event.needRefresh = needRefresh;
        event.conditionCode = weatherModel.getWeatherInfo().getCurrent().getIconCode();
        BusProvider.getInstance(activity).getBus().post(event);
    }

    private void postHideEvent() {
        WeatherEvent event = new WeatherEvent();
        event.type = 4;
        BusProvider.getInstance(activity).getBus().post(event);
    }

    @Override
    public void onSuccess(WeatherInfo weatherInfo) {
        // Results that arrive after the fragment is detached are dropped.
        if (activity == null || !isAdded()) {
            return;
        }
        // The spinner stops 1.5 s later, and the success toast shows only for a pull-to-refresh.
        // Because of the delay, the show event posted by updateWeatherViews below still carries
        // needRefresh as true.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                showToast(R.string.widget_refresh_success);
            }
        }, 1500);
        cacheMissed = false;
        // The weather is stored (which stamps its update time) before that time is read. The model
        // is then re-read from the city store, and the new info goes on that instance, with the
        // same time passed for both time arguments.
        WidgetSettings.saveWeather(activity, weatherModel.getCity(), weatherInfo);
        long updateTime = WidgetSettings.getUpdateTime(activity, weatherModel.getCity().getId());
        weatherModel = WeatherManager.CityStore.findCityWeather(weatherModel.getCity().getId(), activity);
        weatherModel.setWeatherInfo(weatherInfo, updateTime, updateTime);
        WeatherManager.CityStore.setSelectedCity(weatherModel);
        // After the model is replaced, the alert, the views, the widget service and the ads all
        // use the new info.
        WeatherNotifier.showWeatherAlert(activity);
        updateWeatherViews();
        WeatherUtils.startWidgetService(activity);
        loadAds();
    }

    private void updateWeatherViews() {
        // Needs a model with both a city and info; onCreateView, onSuccess and selectPage all
        // reach the views through this method.
        if (weatherModel == null || weatherModel.getCity() == null || weatherModel.getWeatherInfo() == null) {
            return;
        }
        WeatherNotifier.refreshAlarms(activity);
        dailyDetailView.setData(weatherModel.getWeatherInfo());
        weatherCards.setIsDealAction(true);
        cardsContainer.setIsDealAction(true);
        // Without hourly data the hourly block is removed with GONE.
        if (weatherModel.getWeatherInfo()!=null&&weatherModel.getWeatherInfo().getHourlyForecasts()!=null){
            hourForecastLayout.setVisibility(View.VISIBLE);
            hourForecastView.setData(weatherModel.getWeatherInfo());
        }else{
            hourForecastLayout.setVisibility(View.GONE);
        }
        if (simpleWeatherView.getVisibility() != View.VISIBLE) {
            simpleWeatherView.setVisibility(View.VISIBLE);
        }
        if (reminderView != null) {
            // The reminder needs hourly data as well, but it is hidden with INVISIBLE, which keeps
            // its layout space.
            if (weatherModel.getWeatherInfo().getHourlyForecasts() != null) {
                reminderView.setVisibility(View.VISIBLE);
                reminderView.updateWeather(weatherModel.getWeatherInfo());
            } else {
                reminderView.setVisibility(View.INVISIBLE);
            }
        }
        simpleWeatherView.setWeatherInfo(weatherModel.getWeatherInfo());
        // If no widget city is stored yet, the first page to render provides it.
        if (TextUtils.isEmpty(WidgetSettings.getCityId(activity))) {
            WidgetSettings.setCityId(activity, weatherModel.getCity().getId());
            WidgetSettings.setNight(activity, WeatherUtils.isNight());
        }
        // Only the selected page posts the show event, so pages rendering in the background do not
        // send their conditions.
        if (fragmentIndex == currentIndex) {
            postShowEvent();
        }
        updateTomorrowForecast();
        WeatherInfo.Atmosphere atmosphere = weatherModel.getWeatherInfo().getAtmosphere();
        astroView.setData(weatherModel.getWeatherInfo());
        if (atmosphere != null) {
            int humidity = atmosphere.getHumidity();
            // Zero is shown as "--" for humidity, visibility and feels-like, so a converted
            // feels-like of exactly 0° also shows "--".
            humidityText.setText(humidity == 0 ? "--" : (humidity + "%"));
            double airVisibility = atmosphere.getVisibility();
            String airUnit = WeatherUtils.getSpeedUnit(activity);
            // The visibility unit is the part of the speed unit before "/": for a unit like "km/h"
            // it is "km", so 9.876 displays as "9.88 km".
            String[] units = airUnit.split("/");
            String unit = "";
            if (units != null && units.length > 0) {
                unit = units[0];
            }
            visibilityText.setText(airVisibility == 0 ? "--" : (numberFormat.format(atmosphere.getVisibility()) + " " + unit));

            int bodyFeel = TemperatureFormatter.convert(activity, weatherModel.getWeatherInfo().getCurrent().getFeelsLike());
            bodyFeelText.setText(bodyFeel == 0 ? "--" : (bodyFeel + "°"));

            String ultraviolet = weatherModel.getWeatherInfo().getCurrent().getUvDescription();
            ultravioletText.setText(ultraviolet == null ? "--" : ultraviolet);
            if (weatherModel.getWeatherInfo() != null) {
                weatherModel.getWeatherInfo().getCurrent().getIconCode();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index and the city id are saved, so needRefresh is not restored from saved
        // state.
        outState.putInt(KEY_FRAGMENT_INDEX, fragmentIndex);
        outState.putString(KEY_CITY_ID, cityId);
    }

    private void showToast(int resId) {
        // Toasts show only after a pull-to-refresh. Clearing needRefresh limits this to one toast
        // per refresh and makes later show events carry false.
        if (needRefresh && isAdded()) {
            needRefresh = false;
            Toast.makeText(activity, getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int errorCode) {
        // Like onSuccess, errors that arrive after detach are dropped. The spinner stops after the
        // same 1.5 s delay, and the page is cleared only when there is no cached info to fall back
        // on.
        if (activity == null || !isAdded()) {
            return;
        }
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                showToast(R.string.invite_friend_enable_server_fail_toast);
            }
        }, 1500);
        if (weatherModel == null || weatherModel.getWeatherInfo() == null) {
            cacheMissed = true;
            clearWeatherData();
        }
    }

    public void loadAds() {
        // Ads load only when enabled by config, with a model that has a city and bound cards. It
        // is called on visibility and after each successful load.
        if (adsEnabled && weatherModel != null && weatherModel.getCity() != null && cardsContainer != null) {
            cardsContainer.loadAds();
        }
    }
}
