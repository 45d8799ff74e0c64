package clean;

/** Stand-in for the mediation ad SDK's splash-ad event listener. */
public interface SplashAdEventListener {
    void onAdShow();

    void onAdClick();

    void onAdSkip();

    void onAdDismiss();
}
