/*
 * Shows one ad as a floating view. The constructor inflates the layout and sizes the title. loadAd
 * requests an ad through FloatingAdLoader, hands the container, icon and title to the ad, and then
 * calls the listener's onShow. The close button calls onClose and stores the close time that
 * FloatingAdPrefs.isCooldownOver reads. The closed flag and the last ad are static, so setClosed,
 * isClosed and reset share one state across every instance.
 */
package com.ads.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.lib.R;
import com.apusapps.cnlibs.ads.h;
import com.apusapps.cnlibs.ads.i;

/**
 * 悬浮广告
 */

public class FloatingAd extends FrameLayout {
    /**
     * Static and volatile. setClosed sets it and only reset clears it, and every instance sees it,
     * so a new FloatingAd still reports closed until reset runs.
     */
    private static volatile boolean closed;
    private static i loadedAd;

    private Context context;
    private View adView;
    private TextView titleView;
    private FloatingAdListener listener;

    /**
     * 广告显示监听
     */
    public interface FloatingAdListener {
        void onShow();

        void onClose();
    }

    public FloatingAd(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FloatingAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FloatingAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        adView = inflate(getContext(), R.layout.nonstandar_ad, this);
        titleView = (TextView) adView.findViewById(R.id.ad_title);
        // When the stored switch is on, the title has no size limit. Otherwise it is capped at 5
        // ems and 2 lines.
        if (FloatingAdPrefs.getInstance(context).isSwitchOn()) {
            titleView.setMaxEms(Integer.MAX_VALUE);
            titleView.setMaxLines(Integer.MAX_VALUE);
        } else {
            titleView.setMaxEms(5);
            titleView.setMaxLines(2);
        }
    }

    /**
     * 加载广告
     *
     * @param listener 广告显示监听
     */
    public void loadAd(FloatingAdListener listener) {
        this.listener = listener;
        FloatingAdLoader.load(context, new h() {
            @Override
            public void a(i ad, boolean fromCache) {
                // The adContainer view and the ad_icon and ad_title ids go to the ad's d() chain
                // before onShow is called, so the view already holds the ad when the listener
                // attaches it.
                ad.d().a((ViewGroup) adView.findViewById(R.id.adContainer))
                        .c(R.id.ad_icon)
                        .a(R.id.ad_title)
                        .a();
                if (FloatingAd.this.listener != null) {
                    FloatingAd.this.listener.onShow();
                }
                // Stored only after onShow has run. reset later passes its reason to this last
                // stored ad.
                loadedAd = ad;
            }

            @Override
            public void a(String msg) {
            }
        });
        adView.findViewById(R.id.close_ad_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FloatingAd.this.listener != null) {
                            FloatingAd.this.listener.onClose();
                        }
                        // isCooldownOver in FloatingAdPrefs measures its cooldown from this time.
                        FloatingAdPrefs.getInstance(context).setLastClosedTime(System.currentTimeMillis());
                    }
                });
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * 设置广告为关闭状态
     */
    public void setClosed() {
        FloatingAd.closed = true;
    }

    /**
     * 重置广告关闭状态
     */
    public void reset(String reason) {
        // Clearing the shared flag lets a later instance pass the isClosed check in
        // FloatingAdManager again.
        FloatingAd.closed = false;
        if (loadedAd != null) {
            loadedAd.a(reason);
        }
    }
}
