package clean;

/** Stand-in for the mediation ad SDK's source error table: code (cf) and message (ce). */
public enum cpz {
    KW_SDK_NOT_INIT("4001", "kw sdk not init"),
    NETWORK_NO_FILL("4002", "network no fill"),
    ACTIVITY_EMPTY("4003", "activity empty");

    public final String cf;
    public final String ce;

    cpz(String code, String message) {
        this.cf = code;
        this.ce = message;
    }
}
