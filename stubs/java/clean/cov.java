package clean;

import android.content.Context;

/**
 * Stand-in for the mediation ad SDK's base of an ad-network adapter (P: request parameter, L:
 * listener). The SDK creates adapters by class name and drives them through these members.
 */
public abstract class cov<P, L> {
    protected Context context;

    public void init(Context context) {
        this.context = context;
    }

    public abstract void destroy();

    public abstract boolean isSupport();

    public abstract void loadAd(Context context, P parameter, L listener);

    public abstract String getSourceParseTag();

    public abstract String getSourceTag();
}
