/*
 * Two-method callback; a failure arrives as a plain message string, not as an exception or a code.
 */
package clean;

import org.lorvaria.mediation.openapi.g;

/** Hears how a native ad asked through NativeAdManager ends: loaded (with the ad) or failed. */
public interface AdLoadCallback {
    void onAdLoaded(g ad);

    void onAdFailed(String error);
}
