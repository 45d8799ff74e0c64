package clean;

import android.content.Context;

/**
 * Stand-in for the mediation ad SDK's base of a native source loader: load() runs the adapter's
 * onHulkAdLoad, and fail/succeed report to the SDK's listener.
 */
public abstract class cpg<T> {
    protected Context mContext;
    protected String placementId;
    protected final cpn parameter;
    private final cpk listener;

    public cpg(Context context, cpn parameter, cpk listener) {
        this.mContext = context;
        this.parameter = parameter;
        this.placementId = parameter.placementId;
        this.listener = listener;
    }

    public void load() {
        onHulkAdLoad();
    }

    protected void fail(cpx error, String detail) {
        if (!onHulkAdError(error) && listener != null) {
            listener.onFailed(error, detail);
        }
    }

    protected void succeed(T ad) {
        cpj<T> nativeAd = onHulkAdSucceed(ad);
        nativeAd.setContentNative(ad);
        if (listener != null) {
            listener.onLoaded(nativeAd);
        }
    }

    public abstract void onHulkAdLoad();

    public abstract cpj<T> onHulkAdSucceed(T ad);

    public abstract cnt onHulkAdStyle();

    public abstract void onHulkAdDestroy();

    public abstract boolean onHulkAdError(cpx error);
}
