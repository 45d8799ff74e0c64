/*
 * Scrollable container for the weather detail cards, inflated from card_container_layout. It has
 * two native-ad slots, a "home up" hint animation and logging of how far the user has scrolled.
 * loadAds requests two ads from NativeAdManager; when one loads, its slot is made visible and the
 * response is handed a binder over that slot's view ids, and each slot's close button hides it in
 * onClick. The hint is shown while a shared-preference flag is true and clears that flag when
 * hidden, so it appears at most until its first dismissal. Each finger lift logs a scroll-depth
 * bucket and hides the hint after 300 px of scroll.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import clean.AdLoadCallback;
import clean.DisplayUtils;
import clean.LogFacade;
import clean.NativeAdManager;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.other.SharedPrefs;
import com.ruicb.commonwithres.utils.log.LoggerBundle;

import org.lorvaria.mediation.openapi.g;
import org.lorvaria.mediation.openapi.j;

/**
 * 天气详情卡片容器
 */

public class WeatherDetailCardsContainer extends ScrollView implements View.OnClickListener {
    int cardTopMargin;
    int contentHeight;
    int cardSpacing;
    View topLayout;
    View bottomLayout;
    View dailyDetailForecast;
    private ImageView homeUpTipView;
    private AnimationDrawable homeUpAnimation;

    // ads
    ViewGroup adTopContainer;
    ViewGroup adListContainer;
    ImageView adTopClose;
    ImageView adListClose;
    private Context context;
    LoggerBundle logger;


    public WeatherDetailCardsContainer(Context context) {
        this(context, null);
    }

    public WeatherDetailCardsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        cardTopMargin = DisplayUtils.dpToPx(context, 52);
        cardSpacing = DisplayUtils.dpToPx(context, 5);
        // Screen height minus 154dp.
        contentHeight = DisplayUtils.getScreenHeight(context) - DisplayUtils.dpToPx(getContext(), 154);
        // Inflation must happen before initViews, which looks up the inflated children and casts
        // the hint's drawable to AnimationDrawable.
        inflate(context, R.layout.card_container_layout, this);
        initViews();
    }

    private void initViews() {
        topLayout = findViewById(R.id.top_layout);

        adTopContainer = findViewById(R.id.weather_ad_top_layout);
        adListContainer = findViewById(R.id.weather_ad_list_layout);
        adTopClose = (ImageView) adTopContainer.findViewById(R.id.ad_top_close);
        adTopClose.setOnClickListener(this);
        adListClose = (ImageView) adListContainer.findViewById(R.id.ad_list_close);
        adListClose.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottom_layout);
        dailyDetailForecast = findViewById(R.id.daily_detail_forecast);

        homeUpTipView = (ImageView) findViewById(R.id.home_up_tip_iv);
        homeUpAnimation = (AnimationDrawable) homeUpTipView.getDrawable();
    }

    // request ad
    public void loadAds() {


        // The callbacks only show a slot on success; a failure leaves that slot in its existing
        // visibility.
        NativeAdManager.getInstance(context).loadAd(1,108,0, new AdLoadCallback() {
            @Override
            public void onAdLoaded(g nativeAdResponse) {
                showTopAd(nativeAdResponse);
            }

            @Override
            public void onAdFailed(String errorStr) {

            }
        });
        NativeAdManager.getInstance(context).loadAd(3,0,10, new AdLoadCallback() {
            @Override
            public void onAdLoaded(g nativeAdResponse) {
                showListAd(nativeAdResponse);
            }

            @Override
            public void onAdFailed(String errorStr) {
            }
        });
    }

    private void showListAd(g nativeAdResponse) {
        // The list slot binds five ids inside its native_ad_container; the top slot binds three of
        // them.
        adListContainer.setVisibility(VISIBLE);
        ViewGroup nativeView = adListContainer.findViewById(R.id.native_ad_container);
        j viewBinder = new j.a(nativeView)
                .a(R.id.ad_title)
                .b(R.id.ad_summary)
                .f(R.id.ad_media_view)
                .c(R.id.ad_cta)
                .e(R.id.ad_choice)
                .a();
        nativeAdResponse.a(viewBinder);
    }

    private void showTopAd(g nativeAdResponse) {
        adTopContainer.setVisibility(VISIBLE);
        ViewGroup nativeView = adTopContainer.findViewById(R.id.native_ad_container);
        j viewBinder = new j.a(nativeView)
                .b(R.id.ad_summary)
                .f(R.id.ad_media_view)
                .e(R.id.ad_choice)
                .a();
        nativeAdResponse.a(viewBinder);
    }

    /**
     * control the tip of up home
     */
    public void updateHomeUpTip(boolean show) {
        if (show) {
            // The flag defaults to true, so the hint shows until it has been hidden once.
            boolean tipShow = SharedPrefs.getBoolean(getContext(), "sp_key_home_up_guide", true);

            // Skips the show path if the hint is already visible, so repeated calls don't stack
            // timers.
            if (tipShow && (homeUpTipView == null || homeUpTipView.getVisibility() != View.VISIBLE)) {
                playHomeUpAnimation(true);
                // Hides the hint again after 8 s through the hide branch, which also writes the
                // flag.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateHomeUpTip(false);
                    }
                }, 8000);
            }
        } else {
            if (homeUpTipView != null && homeUpTipView.getVisibility() == View.VISIBLE) {
                // The flag is written only when a visible hint is hidden, so hiding an invisible
                // hint leaves later shows possible.
                SharedPrefs.putBoolean(getContext(), "sp_key_home_up_guide", false);
                playHomeUpAnimation(false);
            }
        }

    }


    boolean dealAction;//if the container view can deal actions

    /**
     * set card container deal touch action
     */
    public void setIsDealAction(boolean dealAction) {
        this.dealAction = dealAction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, the ScrollView never intercepts, so children get every touch stream.
        if (!dealAction) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }


    private int getCardTotalHeight() {
        // Height of the three card blocks, used as the scale for the depth buckets.
        return topLayout.getMeasuredHeight() + dailyDetailForecast.getMeasuredHeight() + bottomLayout.getMeasuredHeight();
    }

    private int getNestHeight() {
        // A ScrollView holds one direct child, whose measured height is the full scroll extent.
        return getChildAt(0).getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            reportCardMove();

            if (getScrollY() > 300) {
                updateHomeUpTip(false);
            }
        }

        // The event always counts as consumed, even after the ScrollView has handled it.
        return true;
    }

    private void reportCardMove() {
        // Created on first report and reused afterwards, with its fields rewritten on every
        // report.
        if (logger == null) {
            logger = new LoggerBundle();
        }
        // Buckets, checked from the deepest: with a nested height of 3000, cards totalling 1800
        // and a view height of 1000, a scrollY of 2000 logs "1", 1400 logs "2/3" (2400 ≥ 3000 −
        // 600), 1100 logs "1/3" (2100 ≥ 3000 − 900), and anything less logs nothing.
        if (getNestHeight() <= getScrollY() + getHeight()) {//scroll down to the bottom
            logger.putNameString("main_page_card_move");
            logger.putTypeString("main_page");
            logger.putContainerString("1");
            LogFacade.logInfo(logger);
        } else if ((getNestHeight() - getCardTotalHeight() / 3f) <= getScrollY() + getHeight()) {//scroll down to the 2/3
            logger.putNameString("main_page_card_move");
            logger.putTypeString("main_page");
            logger.putContainerString("2/3");
            LogFacade.logInfo(logger);
        } else if ((getNestHeight() - getCardTotalHeight() / 2f) <= getScrollY() + getHeight()) {//scroll down to the 1/3
            logger.putNameString("main_page_card_move");
            logger.putTypeString("main_page");
            logger.putContainerString("1/3");
            LogFacade.logInfo(logger);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    public void playHomeUpAnimation(boolean play) {
        if (homeUpTipView == null) {
            return;
        }
        // Visibility is set first, so the tip view is GONE even when no animation was running.
        homeUpTipView.setVisibility(play ? VISIBLE : GONE);

        if (play) {
            if (homeUpAnimation != null && !homeUpAnimation.isRunning()) {
                homeUpAnimation.start();
            }
        } else if (homeUpAnimation != null && homeUpAnimation.isRunning()) {
            homeUpAnimation.stop();
        }

    }

    public void stopHomeUpAnimation() {
        if (homeUpAnimation != null) {
            // Stops the frames and clears any view animation but leaves the tip visible.
            homeUpAnimation.stop();

            if (homeUpTipView != null) {
                homeUpTipView.clearAnimation();
            }
        }
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        // Closing only hides the slot; the ad bound into it stays.
        if (viewId == R.id.ad_top_close) {
            adTopContainer.setVisibility(GONE);
        } else if (viewId == R.id.ad_list_close) {
            adListContainer.setVisibility(GONE);
        }
    }
}
