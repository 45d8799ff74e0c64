package clean;

/** Stand-in for the mediation ad SDK's empty ad callback type. */
public interface AdCallback {
}
