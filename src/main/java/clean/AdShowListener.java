/*
 * Four no-argument callbacks; none of them passes the ad or a failure reason.
 */
package clean;

/** Hears how an interstitial shown through InterstitialAdHelper ends. */
public interface AdShowListener {
    void onClosed();

    void onFailed();

    void onShown();

    void onClicked();
}
