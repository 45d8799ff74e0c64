package clean;

/** Stand-in for the mediation ad SDK's event listener of a shown ad. */
public interface AdEventListener {
    void onAdClosed();

    void onAdImpressed();

    void onAdClicked();
}
