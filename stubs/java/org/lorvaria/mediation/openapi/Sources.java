package org.lorvaria.mediation.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import clean.cov;
import clean.cox;
import clean.cpe;
import clean.cpf;
import clean.cpj;
import clean.cpk;
import clean.cpn;
import clean.cpx;

/**
 * The mediation stand-in's whole work: a strategy "tag:id,tag:id" is tried source by source through
 * the network adapters this build carries, created by class name as the SDK does; the other
 * sources have no network here. When every source has failed, the caller hears "no fill", later,
 * on the main thread. No source can fill here, so a source's success also ends the run.
 */
final class Sources {
    private static final Map<String, String> NATIVE = new HashMap<>();
    private static final Map<String, String> INTERSTITIAL = new HashMap<>();

    static {
        NATIVE.put("kw", "org.lorvaria.mediation.kwad.adapter.KwadNativeAd");
        NATIVE.put("kwd", "org.lorvaria.mediation.kwad.adapter.KwadDrawNativeVideoAd");
        INTERSTITIAL.put("kw1", "org.lorvaria.mediation.kwad.adapter.KwadInterstitialAd");
    }

    private Sources() {
    }

    static void load(Context context, String strategy, boolean interstitial, Runnable noFill) {
        String[] sources = strategy == null ? new String[0] : strategy.split(",");
        next(context, sources, 0, interstitial, noFill);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void next(final Context context, final String[] sources, final int index,
                             final boolean interstitial, final Runnable noFill) {
        if (index >= sources.length) {
            new Handler(Looper.getMainLooper()).post(noFill);
            return;
        }
        String[] parts = sources[index].trim().split(":", 2);
        String adapterClass = (interstitial ? INTERSTITIAL : NATIVE).get(parts[0]);
        cov adapter = null;
        if (adapterClass != null && parts.length == 2) {
            try {
                adapter = (cov) Class.forName(adapterClass).newInstance();
                adapter.init(context);
            } catch (Exception e) {
                adapter = null;
            }
        }
        if (adapter == null || !adapter.isSupport()) {
            next(context, sources, index + 1, interstitial, noFill);
            return;
        }
        final Runnable onward = new Runnable() {
            @Override
            public void run() {
                next(context, sources, index + 1, interstitial, noFill);
            }
        };
        if (interstitial) {
            adapter.loadAd(context, new cox(parts[1]), new cpf() {
                @Override
                public void onLoaded(cpe<?> ad) {
                    new Handler(Looper.getMainLooper()).post(noFill);
                }

                @Override
                public void onFailed(cpx error, String detail) {
                    onward.run();
                }
            });
        } else {
            adapter.loadAd(context, new cpn(parts[1]), new cpk() {
                @Override
                public void onLoaded(cpj<?> ad) {
                    new Handler(Looper.getMainLooper()).post(noFill);
                }

                @Override
                public void onFailed(cpx error, String detail) {
                    onward.run();
                }
            });
        }
    }
}
