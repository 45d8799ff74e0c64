package org.lorvaria.mediation.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import clean.AdError;
import clean.SplashAdEventListener;
import clean.SplashAdLoadListener;

/**
 * Stand-in for the mediation ad SDK's splash ad. e() loads: no splash source has a network here,
 * so the listener hears onAdFailed with "no fill", later, on the main thread. d() shows a loaded
 * ad, f() destroys.
 */
public class m {
    private SplashAdLoadListener listener;
    private boolean destroyed;

    public m(Context context, String positionId, String strategy, n request) {
    }

    public void a(SplashAdLoadListener listener) {
        this.listener = listener;
    }

    public void a(SplashAdEventListener listener) {
    }

    public void e() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdFailed(new AdError("no_fill", AdError.NO_FILL));
                }
            }
        });
    }

    public void d() {
    }

    public void f() {
        destroyed = true;
    }
}
