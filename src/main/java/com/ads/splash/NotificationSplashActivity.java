/*
 * Sits between a notification and the screen it opens. proceed launches the intent wrapped in the
 * notification_intent_key extra, either at once or after an attempt to load a splash ad. A loaded
 * ad is stored in SplashAdCache rather than shown here. Loading is bounded twice: by the timeout
 * given to the SDK and by handler message 257 posted for the same delay. adFinished turns that
 * message into a no-op once any load callback has run.
 */
package com.ads.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import clean.AdManagerHolder;
import clean.PropConfig;
import clean.StatReporter;
import clean.WeakHandler;

import com.ads.lib.R;
import com.baselib.ui.activity.BaseActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.taldario.lock.weather.other.SharedPrefs;

/**
 * 通知栏上的开屏广告
 */
public class NotificationSplashActivity extends BaseActivity implements WeakHandler.Callback {
    private boolean debugLog = false;
    private WeakHandler handler = new WeakHandler(this);
    private TTAdNative adNative;
    private int timeoutMs = 2000;
    private String adId = "YOUR_SPLASH_CODE_ID";
    private Intent notificationIntent = null;
    private boolean adFinished = false;
    private long displayTimeSpan = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout_check_ads);

        // Stored in seconds with a default of 2, so timeoutMs is 2000 unless configured.
        this.timeoutMs = PropConfig.getInt(getApplication(), CLOUD_CONFIG_PREF_FILE,
                "splash_ad_request_timeout", 2) * 1000;
        // Stored in minutes with a default of 0, so by default no wait is needed between displays.
        this.displayTimeSpan = PropConfig.getLong(getApplication(), CLOUD_CONFIG_PREF_FILE,
                "notification_splash_ad_display_time_span", 0L) * 60L * 1000L;
        this.adId = PropConfig.getString(getApplication(), CLOUD_CONFIG_PREF_FILE, "splash_ad_id",
                "YOUR_SPLASH_CODE_ID");

        // Defaults to 1, so the ad is tried unless the config sets another value.
        int isAdShowFlag = PropConfig.getInt(getApplication(), CLOUD_CONFIG_PREF_FILE, "show_notification_splash_ad", 1);

        StatReporter.logPageEvent("Splash Page Guide", "SplashPage", "Notification");

        // Without an intent there is nothing to forward, so the activity just closes.
        if (getIntent() == null) {
            finish();
            return;
        }
        notificationIntent = getIntent().getParcelableExtra("notification_intent_key");
        if (debugLog) {
            Log.d("NotiSplashActivity", ": getIntent");
        }

        if (notificationIntent != null) {
            if (debugLog) {
                Log.d("NotiSplashActivity", ": startActivity" + displayTimeSpan);
            }

            // The comparison is strictly greater. With a span of 0 and no stored last display time
            // (0), any current time passes, so the ad is tried.
            if (isAdShowFlag == 1 && System.currentTimeMillis() - getLastDisplayTime() > displayTimeSpan) {
                startAdFlow();
            } else {
                proceed();
            }
        } else {
            // With no wrapped intent there is nothing to open, so the activity closes without
            // trying an ad.
            finish();
        }
    }

    private void startAdFlow() {
        adNative = AdManagerHolder.get().createAdNative(this);
        // Posted before the request, so the activity moves on after timeoutMs even if no callback
        // ever arrives.
        handler.sendEmptyMessageDelayed(257, timeoutMs);
        loadSplashAd();
    }

    private void loadSplashAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();
        if (debugLog) {
            Log.i("NotiSplashActivity", "load splash ad, id = " + adId);
        }
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Every callback sets this, so a later 257 message does not call proceed.
                adFinished = true;
                if (debugLog) {
                    Log.i("NotiSplashActivity", "load splash ad error, code = " + code + ", message = " + message);
                }
                StatReporter.logAdLoadResult("Splash Page Guide", "Loading Screen", "", "OpenApp", "3020001", adId, "PV", "failed");
                proceed();
            }

            @Override
            public void onTimeout() {
                adFinished = true;
                if (debugLog) {
                    Log.i("NotiSplashActivity", "load splash ad time out");
                }
                proceed();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                adFinished = true;
                if (debugLog) {
                    Log.i("NotiSplashActivity", "load splash ad success.");
                }
                // Only this path clears the pending timeout message. onError and onTimeout rely on
                // adFinished instead.
                handler.removeCallbacksAndMessages(null);
                if (ttSplashAd == null) {
                    // A null ad is logged as nodata and the wrapped intent still opens.
                    StatReporter.logAdLoadResult("Notification Splash Page Guide", "Loading Screen", "", "OpenApp", "3020001", adId, "PV", "nodata");
                    proceed();
                    return;
                }
                StatReporter.logAdLoadResult("Notification Splash Page Guide", "Loading Screen", "", "OpenApp", "3020001", adId, "PV", "success");
                // Kept for later instead of being displayed, and the wrapped intent opens right
                // after.
                SplashAdCache.cache(ttSplashAd);
                proceed();
            }
        }, timeoutMs);
    }

    /**
     * Launches the wrapped intent when one is present, and finishes the activity in either case.
     */
    private void proceed() {
        if (notificationIntent != null) {
            startActivity(notificationIntent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean useDefaultSetup() {
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignores other messages, and ignores a timeout that arrives after a load callback.
        if (msg.what == 257 && !adFinished) {
            proceed();
        }
    }

    /**
     * Key: notification splash ads last display time
     */
    private final static String KEY_NOTIFICATION_SPLASH_ADS_LAST_DISPLAY =
            "key_notification_splash_ads_last_display_time";

    /**
     * Source of all four settings read in onCreate.
     */
    private final static String CLOUD_CONFIG_PREF_FILE = "splash_ads_config.prop";

    /**
     * Returns 0 when no time was stored, which lets the display span check in onCreate pass.
     */
    private long getLastDisplayTime() {
        return SharedPrefs.getLong(getApplicationContext(), KEY_NOTIFICATION_SPLASH_ADS_LAST_DISPLAY, 0L);
    }
}
