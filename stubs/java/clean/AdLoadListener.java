package clean;

import org.lorvaria.mediation.openapi.e;

/**
 * Stand-in for the mediation ad SDK's interstitial load listener. The app also uses this name for
 * its own interstitial helper (onLoaded), so every callback has an empty default.
 */
public abstract class AdLoadListener {
    public void onAdFailed(AdInfo info, AdDetail detail) {
    }

    public void onAdRequest(AdDetail detail) {
    }

    public void onAdError(AdInfo info) {
    }

    public void onAdLoaded(e ad, boolean cached) {
    }

    public void onLoaded() {
    }
}
