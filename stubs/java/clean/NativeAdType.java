package clean;

/** Stand-in for the mediation ad SDK's native-ad image formats. */
public enum NativeAdType {
    NATIVE_TYPE_156_100
}
