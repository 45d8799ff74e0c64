package clean;

/** Stand-in for the mediation ad SDK's request parameter of a native source. */
public class cpn {
    public final String placementId;

    public cpn(String placementId) {
        this.placementId = placementId;
    }
}
