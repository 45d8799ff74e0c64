package clean;

/** Stand-in for the mediation ad SDK's ad-type constants. */
public class AdType {
    public static final int TYPE_FULL_SCREEN = 1;
    public static final int INTERSTITIAL_TYPE_2_3 = 2;
}
