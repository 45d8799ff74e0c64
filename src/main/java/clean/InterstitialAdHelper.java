/*
 * Keeps one process-wide helper that caches at most one loaded interstitial per slot. load fills
 * the cache when the SDK calls back, and show takes the ad out and stamps the slot's time, so
 * every show needs a new load first.
 */
package clean;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseLongArray;

import org.lorvaria.mediation.openapi.e;
import org.lorvaria.mediation.openapi.f;

/**
 * Interstitial ads by slot (2: entering the app, 9: leaving it). load() asks the mediation SDK
 * with the slot's position id and strategy from AdProperties and keeps a loaded ad; show() shows
 * it, or reports onFailed when none is ready or the slot's interval since its last show has not
 * passed.
 */
public class InterstitialAdHelper {
    private static InterstitialAdHelper instance;

    private final Context context;
    /**
     * Maps a slot to its loaded ad; a later load of the same slot replaces the earlier ad.
     */
    private final SparseArray<e> loadedAds = new SparseArray<>();
    /**
     * Maps a slot to the time of its last show in milliseconds; a missing slot reads 0, meaning it
     * was never shown.
     */
    private final SparseLongArray lastShown = new SparseLongArray();

    private InterstitialAdHelper(Context context) {
        // The application context is kept so the singleton does not hold an activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized InterstitialAdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdHelper(context);
        }
        return instance;
    }

    public void load(final int slot, final AdLoadListener listener) {
        AdProperties props = AdProperties.getInstance();
        if (!props.isAdEnabled(slot)) {
            // A disabled slot returns without loading, and listener is never called.
            return;
        }
        f options = new f.a(AdType.INTERSTITIAL_TYPE_2_3).a(true).a();
        e loader = new e(context, props.getAdPositionId(slot), props.getAdStrategy(slot), options);
        loader.a(new AdLoadListener() {
            @Override
            public void onAdLoaded(e ad, boolean cached) {
                loadedAds.put(slot, ad);
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
        loader.h();
    }

    public void show(int slot, final AdShowListener listener) {
        e ad = loadedAds.get(slot);
        long now = System.currentTimeMillis();
        // Example: an interval of 60000 ms, a last show at 1000000 and now at 1030000 give 30000 <
        // 60000, so the show is refused.
        boolean tooSoon = lastShown.get(slot, 0L) > 0
                && now - lastShown.get(slot) < AdProperties.getInstance().getInterstitialIntervalMillis(slot);
        if (ad == null || ad.a() || tooSoon) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        // The ad is removed before showing so the same ad is never shown twice; the interval stamp
        // is set even when no listener is given.
        loadedAds.remove(slot);
        lastShown.put(slot, now);
        if (listener != null) {
            ad.a(new AdEventListener() {
                @Override
                public void onAdClosed() {
                    listener.onClosed();
                }

                @Override
                public void onAdImpressed() {
                    listener.onShown();
                }

                @Override
                public void onAdClicked() {
                    listener.onClicked();
                }
            });
        }
        // An interstitial draws its own full-screen views, so it takes no view binder.
        ad.show(null);
    }
}
