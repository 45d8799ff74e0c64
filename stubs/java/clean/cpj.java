package clean;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the mediation ad SDK's base of a loaded native source ad: the adapter fills its
 * texts through the builder a, and binds views in onPrepare.
 */
public abstract class cpj<T> {
    protected Context mContext;
    protected cpn mBaseAdParameter;
    String text, callToAction, title, iconUrl, mainImageUrl;
    boolean hasDislike, ready;

    public cpj(Context context, cpg<T> loader, T ad) {
        this.mContext = context;
        this.mBaseAdParameter = loader.parameter;
    }

    public void prepare(cpo holder) {
        onPrepare(holder, holder.a());
    }

    public void destroy() {
        onDestroy();
    }

    public String getIconImageUrl() {
        return iconUrl;
    }

    protected void notifyAdClicked() {
    }

    protected void notifyAdImpressed() {
    }

    public abstract void setContentNative(T ad);

    public abstract void showDislikeDialog();

    protected abstract void onDestroy();

    protected abstract void onPrepare(cpo holder, List<View> clickViews);

    /** Fills the native ad's texts. */
    public static class a {
        private final cpj<?> ad;

        public a(cpj<?> ad, cpn parameter) {
            this.ad = ad;
        }

        public a e(String text) {
            ad.text = text;
            return this;
        }

        public a c(String callToAction) {
            ad.callToAction = callToAction;
            return this;
        }

        public a d(String title) {
            ad.title = title;
            return this;
        }

        public a b(String iconUrl) {
            ad.iconUrl = iconUrl;
            return this;
        }

        public a a(String mainImageUrl) {
            ad.mainImageUrl = mainImageUrl;
            return this;
        }

        public a b(boolean hasDislike) {
            ad.hasDislike = hasDislike;
            return this;
        }

        public a a(boolean ready) {
            ad.ready = ready;
            return this;
        }

        public cpj<?> a() {
            return ad;
        }
    }
}
