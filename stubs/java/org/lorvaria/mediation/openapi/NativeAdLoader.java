package org.lorvaria.mediation.openapi;

import android.content.Context;

import clean.AdError;
import clean.AdRequestInfo;
import clean.NativeAdLoadListener;

/**
 * Stand-in for the mediation ad SDK's native loader. load() tries the strategy's sources and the
 * listener hears onAdFail with "no fill".
 */
public class NativeAdLoader {
    private final Context context;
    private final String positionId;
    private final String strategy;
    private NativeAdLoadListener listener;

    public NativeAdLoader(Context context, String positionId, String strategy, NativeAdOptions options) {
        this.context = context;
        this.positionId = positionId;
        this.strategy = strategy;
    }

    public void setAdListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Every load here ends in onAdFail with no_fill after onAdRequest, unlike the SDK, which can
     * also deliver a loaded ad.
     */
    public void load() {
        final AdRequestInfo request = new AdRequestInfo(positionId);
        if (listener != null) {
            listener.onAdRequest(request);
        }
        Sources.load(context, strategy, false, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFail(new AdError("no_fill", AdError.NO_FILL), request);
                }
            }
        });
    }
}
