/*
 * Loads native ads for a type code through the mediation loader, using the position id and
 * strategy from AdProperties. A load with no callback keeps its result in an in-memory list. The
 * next load then serves from that list before asking the network. The manager is a process
 * singleton that holds the application context.
 */
package clean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.lorvaria.mediation.openapi.NativeAdLoader;
import org.lorvaria.mediation.openapi.NativeAdOptions;
import org.lorvaria.mediation.openapi.NativeAdResponse;

public class NativeAdManager {
    private static NativeAdManager instance;
    private Context context;
    /**
     * Holds ads loaded without a callback. Ads are taken from the front and added at the back, so
     * they are served first-in, first-out.
     */
    private List<NativeAdResponse> adCache = new ArrayList();

    private NativeAdManager(Context context) {
        this.context = context;
    }

    public static NativeAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton never holds on to the
                    // caller's own context.
                    instance = new NativeAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void loadAd(int adType, int width, int height, final AdLoadCallback adLoadCallback) {
        // A disabled type returns without calling the callback at all, so the caller gets neither
        // success nor failure.
        if (!AdProperties.getInstance().isAdEnabled(adType)) {
            return;
        }
        if (!this.adCache.isEmpty()) {
            // Takes the oldest cached ad. If it is not usable, it is discarded and a fresh load
            // follows. Only one cached ad is checked per call.
            NativeAdResponse cachedAd = this.adCache.remove(0);
            if (isAdUsable(cachedAd)) {
                if (adLoadCallback != null) {
                    adLoadCallback.onAdLoaded(cachedAd);
                    return;
                } else {
                    // With no callback, the usable ad goes back to the end of the cache and no
                    // load is made.
                    this.adCache.add(cachedAd);
                    return;
                }
            }
        }
        String adStrategy = getAdStrategy(adType);
        String adPositionId = getAdPositionId(adType);
        // Always requests a single ad. Width and height are applied only when they are positive;
        // otherwise the loader's own defaults stand.
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder(NativeAdType.NATIVE_TYPE_156_100).setAdCount(1);
        if (height > 0) {
            builder.setImageHeight(height);
        }
        if (width > 0) {
            builder.setImageWidth(width);
        }
        NativeAdLoader loader = new NativeAdLoader(this.context, adPositionId, adStrategy, builder.build());
        loader.setAdListener(new NativeAdLoadListener() {
            @Override
            public void onAdFail(AdError adError, AdRequestInfo requestInfo) {
                if (adLoadCallback != null) {
                    // Only the failure reason is passed on; the request info is dropped.
                    adLoadCallback.onAdFailed(adError.reason);
                }
            }

            @Override
            public void onAdLoaded(NativeAdResponse nativeAdResponse, boolean cached) {
                if (adLoadCallback != null) {
                    adLoadCallback.onAdLoaded(nativeAdResponse);
                } else {
                    // A result with no callback to receive it is cached for a later loadAd call.
                    NativeAdManager.this.adCache.add(nativeAdResponse);
                }
            }

            @Override
            public void onAdRequest(AdRequestInfo requestInfo) {
            }
        });
        loader.load();
    }

    public String getAdStrategy(int adType) {
        return AdProperties.getInstance().getAdStrategy(adType);
    }

    public String getAdPositionId(int adType) {
        return AdProperties.getInstance().getAdPositionId(adType);
    }

    public boolean isAdUsable(NativeAdResponse nativeAdResponse) {
        // An ad that is expired, destroyed, already shown or already clicked is never served
        // again.
        return !nativeAdResponse.isExpired() && !nativeAdResponse.isDestroyed() && !nativeAdResponse.isDisplayed() && !nativeAdResponse.isClicked();
    }
}
