package clean;

import android.content.Context;

/**
 * Stand-in for the mediation ad SDK's base of an interstitial source ad: load() runs the adapter's
 * onHulkAdLoad, and fail/succeed report to the SDK's listener.
 */
public abstract class cpe<T> {
    protected Context mContext;
    protected String mPlacementId;
    private final cpf listener;

    public cpe(Context context, cox parameter, cpf listener) {
        this.mContext = context;
        this.mPlacementId = parameter.placementId;
        this.listener = listener;
    }

    public void load() {
        onHulkAdLoad();
    }

    public void destroy() {
        onHulkAdDestroy();
    }

    protected void fail(cpx error, String detail) {
        if (!onHulkAdError(error) && listener != null) {
            listener.onFailed(error, detail);
        }
    }

    protected void succeed(T ad) {
        setContentAd(ad);
        cpe<T> shown = onHulkAdSucceed(ad);
        if (listener != null) {
            listener.onLoaded(shown);
        }
    }

    protected void notifyAdClicked() {
    }

    protected void notifyAdDismissed() {
    }

    protected void notifyAdDisplayed() {
    }

    protected void notifyCallShowAd() {
    }

    public abstract cnt onHulkAdStyle();

    public abstract void onHulkAdLoad();

    public abstract void setContentAd(T ad);

    public abstract void onHulkAdDestroy();

    public abstract boolean onHulkAdError(cpx error);

    public abstract boolean isAdLoaded();

    public abstract cpe<T> onHulkAdSucceed(T ad);

    public abstract void show();
}
