package clean;

/** Stand-in for the mediation ad SDK's listener of an interstitial source's load. */
public interface cpf {
    void onLoaded(cpe<?> ad);

    void onFailed(cpx error, String detail);
}
