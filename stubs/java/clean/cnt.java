package clean;

/** Stand-in for the mediation ad SDK's ad styles. */
public enum cnt {
    TYPE_NATIVE, TYPE_INTERSTITIAL
}
