package clean;

/** Stand-in for the mediation ad SDK's result record of a failed interstitial load. */
public class AdInfo {
    public String adId;

    public AdInfo(String adId) {
        this.adId = adId;
    }
}
