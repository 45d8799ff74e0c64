package clean;

/** Stand-in for the mediation ad SDK's description of one ad source of a strategy. */
public class AdSource {
    public final String tag;
    public final String placementId;

    public AdSource(String tag, String placementId) {
        this.tag = tag;
        this.placementId = placementId;
    }
}
