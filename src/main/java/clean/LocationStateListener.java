/*
 * Progress callbacks for one location attempt: started, awaiting a fix, failed.
 */
package clean;

interface LocationStateListener {
    void onLocateStart();
    void onLocating();
    void onLocateFailed();
}
