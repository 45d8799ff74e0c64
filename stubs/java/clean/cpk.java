package clean;

/** Stand-in for the mediation ad SDK's listener of a native source's load. */
public interface cpk {
    void onLoaded(cpj<?> ad);

    void onFailed(cpx error, String detail);
}
