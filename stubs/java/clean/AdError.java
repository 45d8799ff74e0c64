package clean;

/** Stand-in for the mediation ad SDK's load error. */
public class AdError {
    public static final String NO_FILL = "no fill";

    public final String code;
    public final String reason;

    public AdError(String code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
