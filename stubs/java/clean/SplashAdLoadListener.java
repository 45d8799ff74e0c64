package clean;

import org.lorvaria.mediation.openapi.m;

/** Stand-in for the mediation ad SDK's splash-ad load listener. */
public interface SplashAdLoadListener {
    void onAdFailed(AdError error);

    void onAdLoaded(m ad, boolean fromCache);

    void onSourceFailed(AdSource source, AdError error);
}
