/*
 * Adapts the Kwad draw-video feed ad to the framework's native ad type. loadAd builds a
 * KwadStaticDrawVideoAd and calls load, and its onHulkAdLoad requests draw ads for the placement
 * through com.kwad.sdk.a.h(). The first ad returned goes to succeed, and onHulkAdSucceed wraps it
 * in a KwadStaticNative. In onPrepare that wrapper forwards clicks and impressions to the
 * framework's notify methods and moves the SDK's video view into the holder's container a. An SDK
 * error, an empty result or an unparsable placement id each ends in fail.
 */
package org.lorvaria.mediation.kwad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import clean.bbd;
import clean.bbf;
import clean.bcz;
import clean.cmb;
import clean.cnt;
import clean.cov;
import clean.cpg;
import clean.cpj;
import clean.cpk;
import clean.cpn;
import clean.cpo;
import clean.cpx;
import clean.cpz;

import java.util.List;

import org.lorvaria.mediation.kwad.adapter.util.Converts;

public class KwadDrawNativeVideoAd extends cov<cpn, cpk> {
    private static final String TAG = "Hulk.KwadDrawNativeVideoAd";
    private static final boolean DEBUG = false;
    /**
     * Holds the loader from the latest loadAd call. Each call replaces it, and destroy leaves it
     * untouched.
     */
    private KwadStaticDrawVideoAd kwadStaticDrawVideoAd;

    @Override
    public void init(Context context) {
        super.init(context);
        cmb.a(context);

    }

    @Override
    public void destroy() {

    }

    /**
     * Returns true only when the class com.kwad.sdk.a can be loaded. Throwable is caught so that a
     * missing class or a linkage error gives false instead of propagating.
     */
    @Override
    public boolean isSupport() {
        try {
            Class.forName("com.kwad.sdk.a");
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, final cpn baseAdParameter, cpk customEventNativeListener) {
        kwadStaticDrawVideoAd = new KwadStaticDrawVideoAd(context, baseAdParameter, customEventNativeListener);
        kwadStaticDrawVideoAd.load();
    }


    /**
     * 广告源实际渲染的mediationName，用于找资源key
     *
     * @return 广告源的mediationName
     */
    @Override
    public String getSourceParseTag() {
        // The parse tag "kwd" differs from the channel tag "kw" below. The other adapters here use
        // "kw1" and "kw" as parse tags with the same "kw" channel tag.
        return "kwd";
    }

    /**
     * 广告源的大渠道名称，用于统计对应渠道的相关数据
     *
     * @return 广告渠道名称
     */
    @Override
    public String getSourceTag() {
        return "kw";
    }

    /**
     * Wraps one loaded bbf and keeps its own reference so that onPrepare and onDestroy can reach
     * the ad.
     */
    static class KwadStaticNative extends cpj<bbf> {

        private bbf ksDrawAd;
        private Context mContext;


        public KwadStaticNative(Context context, cpg nativeAd, bbf ksFeedAd) {
            super(context, nativeAd, ksFeedAd);
            mContext = context;
            ksDrawAd = ksFeedAd;
        }


        @Override
        public void setContentNative(bbf ksFeedAd) {
            // Ignores the passed ad and fills in no title, text or image URL. It only sets the
            // flags b(false) and a(true) before a() completes the builder.
            new cpj.a(this, mBaseAdParameter)
                    .b(false)
                    .a(true)
                    .a();

        }

        @Override
        public void showDislikeDialog() {

        }

        @Override
        protected void onDestroy() {
            // The cast picks the listener overload of a. Passing null detaches the callbacks, so
            // later SDK events no longer reach the notify methods.
            ksDrawAd.a((bbf.a) null);
        }


        @Override
        protected void onPrepare(final cpo viewHolder, List<View> clickViewList) {
            if (ksDrawAd == null) {
                return;
            }
            ksDrawAd.a(new bbf.a() {
                @Override
                public void onAdClicked() {
                    notifyAdClicked();
                }

                @Override
                public void onAdShow() {
                    notifyAdImpressed();
                }
            });

            // The listener is registered first, and only then is the video view fetched and
            // attached.
            View videoView = ksDrawAd.a(mContext);
            if (videoView != null) {
                // A View can have only one parent, and addView throws IllegalStateException if it
                // still has one. Note that removeAllViews empties the whole former parent, not
                // just this view.
                if (videoView.getParent() != null) {
                    ((ViewGroup) videoView.getParent()).removeAllViews();
                }
                // Without container a, the fetched video view is never shown.
                if (viewHolder.a != null) {
                    viewHolder.a.removeAllViews();
                    viewHolder.a.addView(videoView);
                }
            }

        }


    }

    static class KwadStaticDrawVideoAd extends cpg<bbf> {

        public KwadStaticDrawVideoAd(Context context, cpn baseAdParameter, cpk networkEventListener) {
            super(context, baseAdParameter, networkEventListener);
        }

        @Override
        public void onHulkAdLoad() {
            // The load is refused with KW_SDK_NOT_INIT, and no request is made, when cmb.a() is
            // still false after cmb.a(mContext).
            cmb.a(mContext);
            if (!cmb.a()) {
                cpx adError = new cpx(cpz.KW_SDK_NOT_INIT.cf, cpz.KW_SDK_NOT_INIT.ce);
                fail(adError, adError.a);
                return;
            }

            try {
                // placementId must parse as a long; otherwise the catch below fails the load.
                final bcz scene = new bcz(Long.valueOf(placementId));
                // Loads without an exception report back only through these callbacks, which end
                // in fail or succeed.
                com.kwad.sdk.a.h().a(scene, new bbd.a() {

                    @Override
                    public void onError(int code, String message) {
                        cpx adError = Converts.convertErrorCode(code, message);
                        // The detail string joins channel, code and message. For example, code
                        // 40003 with message "no ad" gives "kw:40003:no ad".
                        fail(adError, "kw" + ":" + code + ":" + message);
                    }

                    @Override
                    public void onDrawAdLoad(List<bbf> list) {
                        // Only the first ad is used and any others are dropped. A null or empty
                        // list counts as NETWORK_NO_FILL.
                        if (list != null && list.size() > 0) {
                            bbf ksDrawAd = list.get(0);
                            succeed(ksDrawAd);
                        } else {
                            fail(new cpx(cpz.NETWORK_NO_FILL.cf,
                                    cpz.NETWORK_NO_FILL.ce), cpz.NETWORK_NO_FILL.cf);
                        }
                    }


                });
            } catch (Exception e) {
                // Any exception, such as a NumberFormatException from a placement id "abc", is
                // reported as NETWORK_NO_FILL with "kw:" plus the exception's toString.
                fail(new cpx(cpz.NETWORK_NO_FILL.cf, cpz.NETWORK_NO_FILL.ce), "kw" + ":" + e);
            }
        }


        @Override
        public cpj<bbf> onHulkAdSucceed(bbf ad) {
            return new KwadStaticNative(mContext, this, ad);
        }

        @Override
        public cnt onHulkAdStyle() {
            return cnt.TYPE_NATIVE;
        }

        @Override
        public void onHulkAdDestroy() {

        }

        @Override
        public boolean onHulkAdError(cpx adError) {
            // Returns false for every error.
            return false;
        }
    }

}
