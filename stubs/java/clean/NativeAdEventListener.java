package clean;

/** Stand-in for the mediation ad SDK's native-ad event listener. */
public interface NativeAdEventListener {
    void onAdImpressed();

    void onAdClicked();

    void onAdClosed();
}
