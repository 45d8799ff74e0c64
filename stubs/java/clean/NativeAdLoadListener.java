package clean;

import org.lorvaria.mediation.openapi.NativeAdResponse;

/** Stand-in for the mediation ad SDK's native-ad load listener. */
public interface NativeAdLoadListener {
    void onAdFail(AdError error, AdRequestInfo requestInfo);

    void onAdLoaded(NativeAdResponse response, boolean cached);

    void onAdRequest(AdRequestInfo requestInfo);
}
