package org.lorvaria.mediation.openapi;

import android.content.Context;

import clean.AdDetail;
import clean.AdError;
import clean.AdEventListener;
import clean.AdInfo;
import clean.AdLoadListener;

/**
 * Stand-in for the mediation ad SDK's interstitial loader, which is also the loaded ad (a
 * NativeAd). h() loads: the strategy's sources are tried and the listener hears onAdFailed.
 */
public class e extends NativeAd {
    private final Context context;
    private final String positionId;
    private final String strategy;
    private AdLoadListener listener;
    private boolean destroyed;

    public e(Context context, String positionId, String strategy, f options) {
        this.context = context;
        this.positionId = positionId;
        this.strategy = strategy;
    }

    public void a(AdLoadListener listener) {
        this.listener = listener;
    }

    public void h() {
        if (listener != null) {
            listener.onAdRequest(new AdDetail("interstitial", "", "", positionId));
        }
        Sources.load(context, strategy, true, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(new AdInfo(AdError.NO_FILL), new AdDetail("interstitial", "", "", positionId));
                }
            }
        });
    }

    /** Ad type. */
    public String f() {
        return "interstitial";
    }

    /** Source name. */
    public String g() {
        return source;
    }

    /** Link type. */
    public String e() {
        return logType;
    }

    /** Ads id. */
    public String d() {
        return positionId;
    }

    /** Destroyed. */
    public boolean a() {
        return destroyed;
    }

    /** Expired. */
    public boolean b() {
        return false;
    }

    /** Shown. */
    public boolean c() {
        return false;
    }

    public void a(int colorRes) {
        setBackgroundColorRes(colorRes);
    }

    public void a(d binder) {
    }

    public void a(AdEventListener listener) {
        setEventListener(listener);
    }
}
