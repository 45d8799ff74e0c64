/*
 * Shows the launch splash screen and decides when to hand off to HomeActivity. onCreate reads
 * timing config and registers with SplashListenerRegistry. It starts an ad request only when the
 * stored agreement flag and the show_splash_ad switch both allow it; every other path calls goHome
 * at once. A timeout message, the ad's skip or dismiss callbacks, or a return to the screen after
 * an ad click all lead to goHome, and adLoaded and pendingHome decide which of them may still act.
 * onDestroy closes every registered splash listener and releases the ad.
 */
package com.zero.weather.biz.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import clean.AdError;
import clean.AdSource;
import clean.AdType;
import clean.PropConfig;
import clean.SplashAdEventListener;
import clean.SplashAdLoadListener;
import clean.StatReporter;
import clean.WeakHandler;
import clean.WeatherUtils;

import com.baselib.ui.activity.BaseActivity;
import com.taldario.lock.weather.other.SharedPrefs;
import com.zero.weather.R;
import com.zero.weather.biz.LaunchActivity;
import com.zero.weather.biz.home.HomeActivity;

import org.lorvaria.mediation.openapi.m;
import org.lorvaria.mediation.openapi.n;

public class SplashActivity extends BaseActivity implements View.OnClickListener, WeakHandler.Callback, SplashListenerRegistry.SplashFinishListener {
    private ImageView privacyCheck;
    private ImageView userAgreeCheck;
    public static boolean splashRunning;
    private m splashAd;
    /**
     * Messages sent here are delivered to handleMessage, because this activity is the handler's
     * callback.
     */
    private WeakHandler timeoutHandler = new WeakHandler(this);
    /**
     * Set once the ad has loaded, which makes the later timeout message do nothing.
     */
    private boolean adLoaded = false;
    /**
     * Holds seconds until loadConfig runs and milliseconds after it, so the default 2 becomes
     * 2000.
     */
    private int splashTimeout = 2;
    /**
     * Minimum milliseconds between two splash displays. With the default 0, the check in onCreate
     * skips the splash only if the stored display time lies in the future.
     */
    private long displayTimeSpan = 0;
    private ImageView splashBg;
    /**
     * Set in onStop after an ad click. onResume then goes home, and the skip and dismiss callbacks
     * stop calling goHome a second time.
     */
    public boolean pendingHome = false;
    public boolean adClicked = false;
    private int retryCount = 0;
    private String adId;

    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        pendingHome = false;
        adClicked = false;
        splashRunning = true;
        StatReporter.logEvent("OpenApp", "3020001", "pv_show", "LoadingScreen", "", "", "", "", "", "");
        // Must run before the display-time check below, because it sets displayTimeSpan.
        loadConfig();
        SplashListenerRegistry.register(this);
        // For example, with a span of 60000 and a last display 20000 ms ago, 20000 < 60000, so the
        // splash is skipped.
        boolean noDisplay = System.currentTimeMillis() - getLastDisplayTime() < displayTimeSpan;
        if (noDisplay) {
            goHome();
            return;
        }
        StatReporter.logOperation("Splash Page Guide", "SplashPage", "AppIcon");
        //去掉标题栏全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        splashBg = findViewById(R.id.image_splashbg);
        // Without the stored agreement flag no ad is requested, and the splash goes straight home.
        boolean hasAgreed = SharedPrefs.getBoolean(this.getApplicationContext(), "key_has_agreement_splash", false);
        if (hasAgreed) {
            // 启动过后，直接判断后续流程
            int adSwitch = PropConfig.getInt(this.getApplication(), "juhe_ads_config.prop", "show_splash_ad", 0);
            if (adSwitch == 1) {
                loadSplashAd();
            } else {
                goHome();
            }
        } else {
            goHome();
        }
    }

    private void init() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached when the user comes back from an ad click that onStop recorded.
        if (pendingHome) {
            goHome();
        } else {
            pendingHome = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Toggles the selected state of the two check marks, and opens the policy pages through
        // WeatherUtils.
        switch (view.getId()) {
            case R.id.iv_privacy:
                if (privacyCheck.isSelected()){
                    privacyCheck.setSelected(false);
                } else {
                    privacyCheck.setSelected(true);
                }
                break;
            case R.id.iv_useragree:
                if (userAgreeCheck.isSelected()){
                    userAgreeCheck.setSelected(false);
                } else {
                    userAgreeCheck.setSelected(true);
                }
                break;
            case R.id.tv_privacy:
                WeatherUtils.openUrl(this, "http://www.policy-site.example/policy/com_precise_weather_forecast/privacy.html");
                break;
            case R.id.tv_useragree:
                WeatherUtils.openUrl(this, "http://www.policy-site.example/policy/com_precise_weather_forecast/user_privacy.html");
                break;

        }
    }

    /**
     * There are two routes. An intent whose extras carry a non-empty "url" always starts
     * HomeActivity with all extras. Otherwise the splash only finishes when
     * LaunchActivity.homeActiveFlag is 1, and in every other case it starts HomeActivity the same
     * way. Both starts pass enter animation 2 and the caller's stack-navigator value, or -1 when
     * that is absent.
     */
    private void goHome() {

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String url = bundle.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    Intent home = new Intent(this, HomeActivity.class);
                    home.putExtras(bundle);
                    home.putExtra("extra_type_enter_anim", 2);
                    home.putExtra("extra_from_activity_stack_navigator", getIntent().getIntExtra("extra_from_activity_stack_navigator", -1));
                    startActivity(home);
                    finish();
                    return;
                }
            }
        }

        if (LaunchActivity.homeActiveFlag == 1) {
            finish();
        } else {
            Intent home = new Intent(this, HomeActivity.class);
            if (getIntent().getExtras() != null) {
                // notification and widget extras (flag, input_city_id, ...) go on to Home
                home.putExtras(getIntent().getExtras());
            }
            home.putExtra("extra_type_enter_anim", 2);
            home.putExtra("extra_from_activity_stack_navigator", getIntent().getIntExtra("extra_from_activity_stack_navigator", -1));
            startActivity(home);
            finish();
        }
    }

    /**
     * Two separate timeouts apply. The timeout message uses splashTimeout from
     * splash_ads_config.prop, while the request timeout comes from juhe_ads_config.prop.
     */
    private void loadSplashAd() {
        adContainer = findViewById(R.id.splash_container);
        // 257: the splash ad did not load within splashTimeout
        timeoutHandler.sendEmptyMessageDelayed(257, splashTimeout);

        // The value is in seconds and is turned into milliseconds. The default 5 gives 5000, so
        // with the default 2000 ms splash timeout the splash can go home before the request times
        // out.
        long timeout = PropConfig.getInt(this.getApplication(), "juhe_ads_config.prop", "splash_ad_request_timeout", 5) * 1000;
        String adPosition = PropConfig.getString(this.getApplication(), "juhe_ads_config.prop", "splash_ad_position_id", "3020001");
        String strategy = PropConfig.getString(this.getApplication(), "juhe_ads_config.prop", "splash_ad_strategy", "pls:YOUR_PLS_AD_ID,txs:YOUR_TXS_AD_ID,bds:YOUR_BDS_AD_ID");
        loadAd(adPosition, strategy, timeout);
    }

    private void loadAd(String adPosition, String strategy, long timeout) {
        n adRequest = new n.a(AdType.TYPE_FULL_SCREEN).a(adContainer).a(timeout).a();
        splashAd = new m(getApplicationContext(), adPosition, strategy, adRequest);
        splashAd.a(new SplashAdLoadListener() {
            @Override
            public void onAdFailed(AdError error) {

            }

            @Override
            public void onAdLoaded(m ad, boolean fromCache) {
                ad.d();
                // Setting adLoaded makes the pending timeout message a no-op, so leaving the
                // splash is left to the ad callbacks.
                SplashActivity.this.adLoaded = true;
                // Replaces the static background with the ad container on a black background.
                splashBg.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.setBackgroundColor(getResources().getColor(R.color.black));
                ad.a(new SplashAdEventListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdClick() {
                        SplashActivity.this.adClicked = true;
                    }

                    @Override
                    public void onAdSkip() {
                        // The pendingHome check keeps goHome from running again when onResume has
                        // already been set up to call it.
                        if (!pendingHome) {
                            goHome();
                        }
                    }

                    @Override
                    public void onAdDismiss() {
                        if (!pendingHome) {
                            goHome();
                        }
                    }
                });
            }

            @Override
            public void onSourceFailed(AdSource ad, AdError error) {
            }
        });
        splashAd.e();
    }

    /**
     * Each read uses the field's current value as its default. The timeout is stored in the file
     * in seconds and is multiplied into milliseconds here.
     */
    private void loadConfig() {
        splashTimeout = 1000 * PropConfig.getInt(this.getApplication(), "splash_ads_config.prop",
                "splash_ad_request_timeout", splashTimeout);
        displayTimeSpan = PropConfig.getLong(this.getApplication(), "splash_ads_config.prop",
                "new_splash_ad_display_time_span", displayTimeSpan);
        adId = PropConfig.getString(this.getApplication(), "splash_ads_config.prop",
                "splash_ad_id", "YOUR_SPLASH_AD_ID");
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public boolean isStatusBarTranslucent() {
        return false;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls close() on every registered listener, including this activity, and then empties
        // the registry. The ad is then released and dropped.
        SplashListenerRegistry.notifyAndClear(getApplicationContext());
        if (splashAd != null) {
            splashAd.f();
            splashAd = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an ad click sets adClicked, so any other stop leaves pendingHome as it was.
        if (this.adClicked) {
            pendingHome = true;
        }
    }

    private long getLastDisplayTime() {
        return SharedPrefs.getLong(this, "key_splash_ads_last_display_time", 0L);
    }

    @Override
    public void handleMessage(Message msg) {
        // Goes home only if no ad loaded within splashTimeout milliseconds.
        if (msg.what == 257) {
            if (!adLoaded) {
                goHome();
            }
        }
    }
}
