package clean;

/** Stand-in for the mediation ad SDK's request record handed to native-ad listeners. */
public class AdRequestInfo {
    public final String positionId;

    public AdRequestInfo(String positionId) {
        this.positionId = positionId;
    }
}
