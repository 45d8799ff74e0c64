package clean;

/** Stand-in for the mediation ad SDK's request parameter of an interstitial source. */
public class cox {
    public final String placementId;

    public cox(String placementId) {
        this.placementId = placementId;
    }
}
