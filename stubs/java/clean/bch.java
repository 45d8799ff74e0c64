package clean;

/** Stand-in for the Kuaishou ad SDK's app-download listener. */
public interface bch {
    void onIdle();

    void onDownloadFinished();

    void onInstalled();

    void onProgressUpdate(int percent);
}
