/*
 * Shows a loaded splash ad full screen in a dialog. show widens the window and places the ad's
 * view in the splash container. The interaction listener logs show and click events and closes the
 * dialog on click, on skip or when the ad's time is over. The positionId is used only as the
 * placement id in those logs.
 */
package com.ads.splash;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import clean.StatReporter;

import com.ads.lib.R;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * 开屏广告窗口
 */

public class SplashDialog extends Dialog {
    private TTSplashAd splashAd;
    private FrameLayout container;
    private String placementId;

    public SplashDialog(Context context, TTSplashAd splashAd, String positionId) {
        super(context, R.style.splash_dialog);
        this.placementId = positionId;
        // initView runs before splashAd is set. It does not use the ad, because binding waits
        // until show.
        initView();
        this.splashAd = splashAd;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on every start, hiding the navigation and status bars in immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public void show() {
        super.show();
        // The window size is set after super.show, so the dialog fills the screen with no decor
        // padding.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        // The ad is bound on every show, so splashAd must be non-null by then.
        bindSplashAd(splashAd);
    }

    private void initView() {
        setContentView(R.layout.dialog_splash);
        container = (FrameLayout) findViewById(R.id.splash_container);
    }

    private void bindSplashAd(TTSplashAd splashAd) {
        View splashView = splashAd.getSplashView();
        // Cleared first so that a repeated show holds only the current splash view.
        container.removeAllViews();
        container.addView(splashView);
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, int interactionType) {
                StatReporter.logAdClick("Splash Page Guide", "OpenAppAD", "OpenApp", "3020001", placementId, "AD", "");
                StatReporter.logAdEvent("SplashPage", "type_native_ad", "Splash");
                // A click logs the event and closes the dialog, as skip and time over also close
                // it.
                dismiss();
            }

            @Override
            public void onAdShow(View view, int interactionType) {
                StatReporter.logAdShow("Loading Screen", "Activity", "Splash Page Guide", "OpenApp", placementId, "PV", "3020001", "");
                StatReporter.logAdImpression("type_native_ad", "Splash", "SplashPage", null);
            }

            @Override
            public void onAdSkip() {
                dismiss();
            }

            @Override
            public void onAdTimeOver() {
                dismiss();
            }
        });
    }

}
