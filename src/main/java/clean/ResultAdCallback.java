/*
 * Two outcomes only: success delivers the NativeAd, and failure carries no reason.
 */
package clean;

import org.lorvaria.mediation.openapi.NativeAd;

/** Hears how a result ad of ResultAdManager ends: loaded (with the ad) or failed. */
public interface ResultAdCallback {
    void onAdLoaded(NativeAd ad);

    void onAdFailed();
}
