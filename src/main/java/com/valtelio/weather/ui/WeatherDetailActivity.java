/*
 * Shows the saved weather cities as ViewPager pages, one WeatherDetailFragment each, with the
 * title bar and indicator following the selected page. On creation it loads records from CityStore
 * and, based on the platform version, the result of h.a for PERMISSIONS and the
 * key_has_agreement_splash flag, shows a privacy guide, starts the permission chain, or opens
 * LocationActivity for a first city. Results from that screen or from settings reload the pages
 * through setCities. A preference listener held between onStart and onStop reloads on city list
 * changes and rebuilds cards on unit changes. It also applies the stored font scale, keeps
 * HomeRangeAdManager's stay timer and last-active time current, and loads an ad on each
 * HomeStayEvent.
 */
package com.valtelio.weather.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import clean.HomeRangeAdManager;
import clean.CityStore;
import clean.HomeStayEvent;
import clean.PrefChangeRegistry;
import clean.AdEventListener;
import clean.ResultAdManager;
import clean.ResultAdCallback;
import clean.StatReporter;

import com.baselib.permissionguide.PermissionGuideWindow;
import com.baselib.ui.activity.BaseActivity;
import com.baselib.utils.DialogUtils;
import com.common.weather.City;
import com.common.weather.R;
import com.common.weather.WeatherEnv;
import com.common.weather.WeatherManager;
import com.common.weather.WeatherRecord;
import com.taldario.lock.weather.other.SharedPrefs;
import com.k.permission.h;
import com.nox.g;
import com.valtelio.commonui.widget.IndicatorView;
import com.valtelio.commonui.widget.TitleBar;
import com.valtelio.commonui.widget.WindowStyleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.lorvaria.mediation.openapi.NativeAd;
import org.lorvaria.mediation.openapi.e;

public class WeatherDetailActivity extends BaseActivity {

    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Extra read from a RESULT_OK Intent in onActivityResult to pick which city page to show after
     * reloading.
     */
    private static final String KEY_CITY_ID = "com.valtelio.weather.ui.RESULT_CITY_ID";
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private com.valtelio.weather.ui.PrivacyDialog permissionGuide;

    /**
     * Builds one WeatherDetailFragment per WeatherRecord and returns the same instance for the
     * same record while it stays cached, so the fragment the activity wires as currentPage is also
     * the one getItem gives the pager.
     */
    public static class WeatherPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak keys let an entry drop once its WeatherRecord is no longer referenced elsewhere;
         * lookups match records by WeatherRecord's equals.
         */
        private final WeakHashMap<WeatherRecord, WeatherDetailFragment> fragmentCache = new WeakHashMap<>();
        /**
         * Used for null data so getCount and getPageTitle always have a list to read.
         */
        private static final List<WeatherRecord> EMPTY_CITIES = new ArrayList<>();
        private List<WeatherRecord> cities = EMPTY_CITIES;

        public WeatherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns this so the call can go straight into ViewPager.setAdapter, as setCities does.
         */
        public com.valtelio.weather.ui.WeatherDetailActivity.WeatherPagerAdapter setData(List<WeatherRecord> data) {
            if (null == data) {
                this.cities = com.valtelio.weather.ui.WeatherDetailActivity.WeatherPagerAdapter.EMPTY_CITIES;
            } else {
                this.cities = data;
            }
            this.notifyDataSetChanged();
            return this;
        }

        @Override
        public int getCount() {
            return this.cities.size();
        }

        @Override
        public Fragment getItem(int position) {
            return getPageFragment(position);
        }

        /**
         * The position is fixed into the fragment when it is first made; setCities replaces the
         * whole adapter, so a reloaded list starts with an empty cache and new fragments.
         */
        public WeatherDetailFragment getPageFragment(int position) {
            WeatherRecord info = this.cities.get(position);
            WeatherDetailFragment fg = this.fragmentCache.get(info);
            if (fg == null) {
                fg = new WeatherDetailFragment();
                fg.setSourceInfo(position, info);
                this.fragmentCache.put(info, fg);
            }
            return fg;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An empty list gives an empty string, which updateTitle casts to String.
            return this.getCount() > 0 ? this.cities.get(position).getCity().getName() : "";
        }
    }

    private TitleBar titleBar;
    private IndicatorView indicatorView;
    private ViewPager viewPager;
    private com.valtelio.weather.ui.WeatherDetailActivity.WeatherPagerAdapter pagerAdapter;
    // 当前页的位置
    private int currentPosition;
    // 当前页
    private WeatherDetailFragment currentPage;
    private View parentLayout;
    private ResultAdCallback adListener;
    private String fontSize;
    private PermissionGuideWindow vivoGuide;
    private boolean activityReady = false;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // Moves pageCallback from the previous page to the selected one, so it is attached to one
        // page at a time, then refreshes that page with false where onResume passes true.
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            if (currentPage != null) {
                currentPage.setCardListener(null);
            }
            updateTitle();
            currentPage = pagerAdapter.getPageFragment(currentPosition);
            currentPage.setCardListener(pageCallback);
            currentPage.refresh(false);
        }
    };

    {
        // Kept in a field and handed to loadResultAd from onHomeStay; on a loaded ad it inflates
        // layout_interaction_ad, binds its view ids, updates HomeRangeAdManager's counters and
        // timer and attaches event reporting.
        adListener = new ResultAdCallback() {
            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                e adContext = (e) ad;
                if (adContext != null) {
                    ViewGroup mAdContainer = (ViewGroup) View.inflate(getApplicationContext(),
                            R.layout.layout_interaction_ad, null);
                    org.lorvaria.mediation.openapi.d viewBinder = new org.lorvaria.mediation.openapi.d.a(mAdContainer)
                            .a(R.id.big_ads_app_name)
                            .b(R.id.big_ads_desc)
                            .d(R.id.big_ads_icon)
                            .f(R.id.big_ads_img)
                            .c(R.id.big_ads_btn)
                            .e(R.id.resule_ads_source)
                            .g(R.id.result_ads_close)
                            .a();
                    adContext.a(R.color.color_main);
                    adContext.a(viewBinder);
                    // These four strings are captured by the listener below and passed to
                    // trackAdEvent as title, description, logo and button, in that order.
                    String title = adContext.f();
                    String des = adContext.g();
                    String btn = adContext.e();
                    String logo = adContext.d();
                    // Read, add one, write back: a stored count of 3 is saved as 4 for each loaded
                    // ad.
                    int num = HomeRangeAdManager.getRangeAdTimes(WeatherDetailActivity.this);
                    num++;
                    HomeRangeAdManager.setRangeAdTimes(WeatherDetailActivity.this, num);
                    HomeRangeAdManager.saveShowTime(WeatherDetailActivity.this);

                    if (isSplashAgreed()) {
                        HomeRangeAdManager.getInstance().setLastActiveTime(System.currentTimeMillis());
                    }
                    HomeRangeAdManager.getInstance().cancelTimer();
                    adContext.a(new AdEventListener() {
                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdImpressed() {
                            trackAdEvent(706, "ad_impression", title, des, logo, btn);
                        }

                        @Override
                        public void onAdClicked() {
                            trackAdEvent(706, "ad_click", title, des, logo, btn);
                        }
                    });
                }
            }
        };
    }

    /**
     * Attached only to the current page; onCardsCleared repaints the background with the
     * time-of-day colour and onDataLoaded refreshes the title once that page's data arrives.
     */
    private final com.valtelio.weather.ui.WeatherDetailFragment.DetailCardListener pageCallback = new com.valtelio.weather.ui.WeatherDetailFragment.DetailCardListener() {

        @Override
        public void onCardsBuilt() {
        }

        @Override
        public void onCardsCleared() {
            if (parentLayout != null) {
                parentLayout.setBackgroundColor(getBackgroundColor());
            }
        }

        @Override
        public void onDataFailed() {
        }

        @Override
        public void onDataLoaded() {
            updateTitle();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 28 the activity shows over the lock screen through setShowWhenLocked; older
        // versions use the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // Kept so onStart can spot a font size changed while this screen was stopped and rebuild
        // the content.
        fontSize = SharedPrefs.getString(this, "key_font_size", "1.0");
        initContent();
        StatReporter.logEvent("Home Activity Show", "Activity", "Homepage", "0");
        // Unregistered in onDestroy; onHomeStay receives HomeStayEvent on the main thread.
        EventBus.getDefault().register(this);
        // onHomeStay loads an ad only once this is true.
        activityReady = true;
        // The stay timer and last-active time are only touched once the agreement flag is set;
        // onResume and dispatchTouchEvent check the same flag.
        if (isSplashAgreed()) {
            HomeRangeAdManager.getInstance().setLastActiveTime(System.currentTimeMillis());
            HomeRangeAdManager.getInstance().startStayTimer(this);
        }
    }

    /**
     * Builds the whole screen and picks the first-run route; onStart calls it again after a font
     * size change, so setContentView replaces the view tree and the title bar and pager are looked
     * up again.
     */
    private void initContent() {
        WindowStyleUtils.apply(this, 0, 0.0f);
        // Applied before setContentView so views inflated below use the configured text scale.
        applyFontScale(this);
        setContentView(R.layout.weather_detail_activity);
        initTitleBar();
        List<WeatherRecord> records = CityStore.loadCityInfos(this);
        parentLayout = findViewById(R.id.parent_layout);
        parentLayout.setBackgroundColor(getBackgroundColor());
        // API 23 or later with h.a false: before agreement the guide shows and any saved cities
        // are still paged; after agreement the permission chain starts and pages are set only if
        // cities exist. Otherwise an empty list opens LocationActivity with code 100 and sets the
        // flag. Every path reaching setCities passes a non-empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !h.a(this, PERMISSIONS)) {
            if (!isSplashAgreed()) {
                showPermissionGuide();
                if (records.size() != 0) {
                    setCities(records, null);
                }
                return;
            }
            requestPermission(this);
            if (records.size() == 0) {
                return;
            }
        } else {
            if (records.size() == 0) {
                Intent intent = new Intent(this, LocationActivity.class);
                intent.putExtra("from", 2);
                startActivityForResult(intent, 100);
                SharedPrefs.putBoolean(getApplicationContext(), "key_has_agreement_splash", true);
                return;
            }
        }
        setCities(records, null);
    }

    /**
     * Logs whether notifications are enabled, hands loc to imei, starts with imei.a() and sets the
     * agreement flag once that call returns, whatever it did; the callback given to loc is the
     * only route into onLocationPermissionGranted.
     */
    public void requestPermission(Context context) {
        if (null != context) {
            boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            StatReporter.logEvent("Homepage", "Allow", "", "", (notificationsEnabled ? "Enable" : "Disable"));
        }
        com.k.permission.b imei = new com.k.permission.c(this);
        com.k.permission.b loc = new com.k.permission.d(this);
        loc.a(new com.k.permission.b.a() {
            @Override
            public void a() {
                onLocationPermissionGranted();
            }
        });
        imei.a(loc);
        // 调用权限申请
        imei.a();
        SharedPrefs.putBoolean(getApplicationContext(), "key_has_agreement_splash", true);
    }

    private void showPermissionGuide() {
        // One PrivacyDialog is reused; its agree listener is replaced on each call and starts
        // requestPermission.
        if (permissionGuide == null) {
            permissionGuide = new com.valtelio.weather.ui.PrivacyDialog(this);
        }
        permissionGuide.setAgreeListener(new com.valtelio.weather.ui.PrivacyDialog.AgreeListener() {
            @Override
            public void onAgree() {
                requestPermission(WeatherDetailActivity.this);
            }
        });
        DialogUtils.showSafely(permissionGuide);
        StatReporter.logShow("Permissions Guide", "Card", "Homepage");
    }

    /**
     * 权限申请通过
     */
    private void onLocationPermissionGranted() {
        // A first city is requested from LocationActivity only when none are saved; code 100 comes
        // back through onActivityResult as in initContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatReporter.logEvent("Homepage", "Allow Access", "Location");
            List<WeatherRecord> records = CityStore.loadCityInfos(this);
            if (records.size() == 0) {
                Intent intent = new Intent(this, LocationActivity.class);
                intent.putExtra("from", 2);
                startActivityForResult(intent, 100);
            }
        }
        // Outside the version check, so the notification settings step is tried on every grant.
        showVivoNotificationSettings();
    }

    private void showVivoNotificationSettings() {
        // Acts only for a Build.BRAND equal to this string, ignoring case, and only while the
        // app's notifications are disabled.
        if ("vivo".equalsIgnoreCase(Build.BRAND)) {
            boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (!enabled) { // 通知权限尚未开启，去启用
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.systemui",
                            "com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity"));
                    intent.putExtra("fragment",
                            "com.vivo.systemui.statusbar.notification.settings.NotificationManageFragment");
                    ActivityInfo activityInfo = intent.resolveActivityInfo(getPackageManager(),
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (activityInfo != null) { // 有的设备系统里找不到这个页面
                        StatReporter.logShow("Notific_Service", "", "");
                        startActivity(intent);

                        // An earlier guide window is dismissed first so the field holds only the
                        // latest one.
                        if (vivoGuide != null) {
                            vivoGuide.dismiss();
                        }
                        vivoGuide = PermissionGuideWindow.show(this);
                    } else {
                        Log.i("weather.WDA", "找不到Vivo系统通知设置页面");
                    }
                } catch (Exception e) {
                    // Any failure building or starting the Intent is printed and otherwise
                    // ignored, leaving the screen as it was.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus is forwarded to the configuration.
        if (hasFocus) {
            WeatherEnv.getConfig().onWindowFocusChanged(hasFocus);
        }
    }

    private int getBackgroundColor() {
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(System.currentTimeMillis());
        int hour = mCal.get(Calendar.HOUR_OF_DAY);
        // Day is hours 7 to 17. At 06:45 the hour is 6, so the night colour is used; at 17:30 it
        // is 17, giving launcher_family_color; at 18:00 it is night again.
        boolean day = (hour > 6 && hour < 18);
        if (day) {
            return getResources().getColor(R.color.launcher_family_color);
        }
        return getResources().getColor(R.color.weather_global_bg_night_color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels weather requests tagged weather.WDF, then removes the page listener, the
        // EventBus registration from onCreate and the ad held under 707.
        WeatherManager.getInstance().cancelRequests("weather.WDF");
        viewPager.removeOnPageChangeListener(pageChangeListener);
        EventBus.getDefault().unregister(this);
        ResultAdManager.getInstance().releaseAd(707);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setRightBtnColor(getResources().getColor(R.color.color_white));

        titleBar.setTitleTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        titleBar.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.valtelio.weather.ui.WeatherDetailActivity.this.finish();
            }
        });
        titleBar.setOnRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Class<?> clz = WeatherEnv.getConfig().getSettingActivityClass();
                Intent intent = new Intent(com.valtelio.weather.ui.WeatherDetailActivity.this, clz);
                // Request code 10; a RESULT_OK from settings reloads cities in onActivityResult
                // like code 100.
                startActivityForResult(intent, 10);
            }
        });
        indicatorView = (IndicatorView) findViewById(R.id.indicator_view);
        viewPager = (ViewPager) findViewById(R.id.m_view_pager);
        // Keeps up to two pages on each side of the current one alive, so nearby city pages are
        // not rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 设置显示的城市
     *
     * @param selectedKey
     */
    protected void setCities(final List<WeatherRecord> cities, String selectedKey) {
        pagerAdapter = new com.valtelio.weather.ui.WeatherDetailActivity.WeatherPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter.setData(cities));
        // Clamp to the new list, then let a city id equal to selectedKey override, then floor at
        // 0. Example: on page 3 with the list shrunk to 2 cities the position becomes 1; a key
        // matching index 0 makes it 0; a key with no match leaves 1.
        if (this.currentPosition > (cities.size() - 1)) {
            this.currentPosition = cities.size() - 1;
        }
        if (null != selectedKey) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getCity().getId().equals(selectedKey)) {
                    this.currentPosition = i;
                    break;
                }
            }
        }
        if (this.currentPosition < 0) {
            this.currentPosition = 0;
        }
        viewPager.setCurrentItem(this.currentPosition, true);
        // A single city gives count 0, and updateTitle selects an indicator only with two or more
        // pages.
        indicatorView.setCount((cities.size() >= 2) ? cities.size() : 0);
        updateTitle();
        // Set here as well as in onPageSelected so currentPage matches currentPosition once
        // setCities returns.
        currentPage = pagerAdapter.getPageFragment(currentPosition);
        currentPage.setCardListener(pageCallback);
        // Posted to a later main-thread turn; currentPosition and currentPage are read when it
        // runs, and a position past the end of the list gives a null record.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                WeatherRecord cityWrapper = cities.size() > com.valtelio.weather.ui.WeatherDetailActivity.this.currentPosition ? cities.get(com.valtelio.weather.ui.WeatherDetailActivity.this.currentPosition) : null;
                currentPage.updateWeather(true, cityWrapper);
            }
        });
    }

    public static boolean isWeatherCity(Context context, WeatherRecord cityWrapper) {
        return City.isEmpty(cityWrapper.getCity()) && cityWrapper.getCity().getName().equals(context.getString(R.string.weather));
    }

    private void updateTitle() {
        titleBar.setTitle((String) pagerAdapter.getPageTitle(currentPosition));
        if (pagerAdapter.getCount() >= 2) {
            indicatorView.setIndicatorSelected(currentPosition);
        }
    }

    /**
     * 更新温度单位
     */
    private void updateTemperatureUnit() {
        // Only the current page's cards are rebuilt here.
        currentPage.buildCards(true);
    }

    /**
     * 注册SharedPreferences监听器
     */
    private void registerPreferenceListener() {
        // Created once; registered on every onStart and paired with unregisterPreferenceListener
        // in onStop.
        if (preferenceListener == null) {
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // The platform can pass a null key when preferences are cleared; that case is
                    // ignored.
                    if (key == null) {
                        return;
                    }
                    // An empty city list closes the screen; otherwise pages are rebuilt, keeping
                    // the current position when still in range.
                    if (TextUtils.equals(key, "key_weather_city_ids")) {
                        final List<WeatherRecord> cities = CityStore.loadCityInfos(com.valtelio.weather.ui.WeatherDetailActivity.this);
                        if (cities.size() == 0) {
                            WeatherDetailActivity.this.finish();
                        } else {
                            setCities(cities, null);
                        }
                    } else if (TextUtils.equals(key, "key_weather_temperature_unit")) {
                        updateTemperatureUnit();
                    }
                }
            };
        }
        PrefChangeRegistry.register(this, com.valtelio.weather.ui.WeatherDetailActivity.class, preferenceListener);
    }

    /**
     * 注销SharedPreferences监听器
     */
    private void unregisterPreferenceListener() {
        if (preferenceListener != null) {
            PrefChangeRegistry.unregister(this, com.valtelio.weather.ui.WeatherDetailActivity.class, preferenceListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        String size = SharedPrefs.getString(this, "key_font_size", "1.0");
        // Compared with the value stored in onCreate; on a change the content is rebuilt before
        // the new value is recorded.
        if (fontSize != null && !fontSize.equals(size)) {
            initContent();
            fontSize = size;
        }
        registerPreferenceListener();
        org.adoto.xrg.b.a();
        g.a();
    }

    /**
     * 修改字体大小
     *
     * @param baseContext
     */
    private void applyFontScale(Context baseContext) {
        Resources resources = super.getResources();
        String size = SharedPrefs.getString(this, "key_font_size", "1.0");
        float fontScale;
        try {
            // An unparsable value such as "large" falls back to 1.0; "1.2" scales text by 1.2.
            fontScale = Float.valueOf(size);
        } catch (NumberFormatException e) {
            fontScale = 1.0f;
        }
        Configuration configuration = resources.getConfiguration();
        // updateConfiguration is skipped when the scale already matches.
        if (configuration.fontScale != fontScale) {
            configuration.fontScale = fontScale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentPage is still null when initContent returned before setCities, such as when the
        // guide showed with no saved cities.
        if (currentPage != null) {
            currentPage.refresh(true);
        }
        // Cancelled first so each resume starts the stay timer over; without the agreement flag it
        // stays cancelled.
        HomeRangeAdManager.getInstance().cancelTimer();
        if (isSplashAgreed()) {
            HomeRangeAdManager.getInstance().startStayTimer(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeRangeAdManager.getInstance().cancelTimer();
        // The configuration's scale goes back to 1.0 whenever this screen pauses.
        resetFontScale(this);

    }

    /**
     * 还原系统字体大小
     *
     * @param baseContext
     */
    private void resetFontScale(Context baseContext) {
        Resources resources = baseContext.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1.0f;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch counts as activity once the agreement flag is set, and the event is then
        // dispatched as usual.
        if (isSplashAgreed()) {
            HomeRangeAdManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeStay(HomeStayEvent event) {
        // The previous ad under 707 is released first, so each HomeStayEvent replaces it; a new
        // one loads only after onCreate has finished setup.
        ResultAdManager.getInstance().releaseAd(707);
        if (activityReady) {
            ResultAdManager.getInstance().loadResultAd(707, this, "", adListener);
        }
    }

    private static void trackAdEvent(int adId, String event, String title, String description, String logo, String button) {
        // One HomeTransition event per impression or click, carrying the event name and the ad's
        // strings.
        StatReporter.logEvent("HomeTransition", title, event, "Homepage", logo, "native", button, "", description, "");
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop, mirroring registration after super.onStart.
        unregisterPreferenceListener();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100 and 10 are treated alike: any RESULT_OK reloads cities, an empty list closes
        // the screen, and the id extra, when present, picks the page.
        if (resultCode == RESULT_OK) {
            final List<WeatherRecord> cities = CityStore.loadCityInfos(this);
            if (cities.size() == 0) {
                finish();
                return;
            }
            setCities(cities, data != null ? data.getStringExtra(KEY_CITY_ID) : null);
        }
    }

    private boolean isSplashAgreed() {
        // Set by requestPermission or when LocationActivity is started from initContent; false
        // until then.
        return SharedPrefs.getBoolean(getApplicationContext(), "key_has_agreement_splash", false);
    }
}
