/*
 * Adapts Kwad native feed ads to the framework's native type. loadAd builds a KwadStaticNativeAd,
 * whose onHulkAdLoad requests native ads and passes the first one to succeed, and onHulkAdSucceed
 * wraps that ad in a KwadStaticNative. The wrapper fills the framework's content builder with the
 * ad's texts and URLs. Its onPrepare registers the holder's click views with the SDK and,
 * depending on the ad's g() type, places a video view or a loaded image in container g. It then
 * fills the title, description, call-to-action and icon views. For ads whose h() is 1, a download
 * listener rewrites the call-to-action text as the download state changes, and onDestroy removes
 * that listener and passes the media and icon views to crm.a.
 */
package org.lorvaria.mediation.kwad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import clean.bbd;
import clean.bbj;
import clean.bch;
import clean.bci;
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
import clean.crm;

import java.util.List;

import org.lorvaria.mediation.kwad.adapter.util.Converts;

public class KwadNativeAd extends cov<cpn, cpk> {
    private static final String TAG = "Hulk.KwadNativeAd";
    private static final boolean DEBUG = false;

    /**
     * Holds the loader from the latest loadAd call, replaced on each call. destroy does not use
     * it.
     */
    private KwadStaticNativeAd kwadStaticNativeAd;

    @Override
    public void init(Context context) {
        super.init(context);
        cmb.a(context);
    }

    /**
     * Returns true only if the class com.kwad.sdk.a loads. Throwable is caught so that a missing
     * or broken SDK yields false.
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
        kwadStaticNativeAd = new KwadStaticNativeAd(context, baseAdParameter, customEventNativeListener);
        kwadStaticNativeAd.load();

    }

    @Override
    public void destroy() {

    }

    /**
     * 广告源实际渲染的mediationName，用于找资源key
     *
     * @return 广告源的mediationName
     */
    @Override
    public String getSourceParseTag() {
        // Here the parse tag and the channel tag are both "kw".
        return "kw";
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

    static class KwadStaticNative extends cpj<bbj> {
        private bbj ksNativeAd;

        /**
         * Created by setChildView for image types only, so it stays null for video or unknown
         * types. onDestroy checks for that.
         */
        private ImageView mMediaView;
        /**
         * Assigned only when onPrepare shows an icon.
         */
        private ImageView mAdIconView;
        private Context mContext;

        public KwadStaticNative(Context context, cpg baseKwAd, bbj ksFeedAd) {
            super(context, baseKwAd, ksFeedAd);
            mContext = context;
            ksNativeAd = ksFeedAd;
        }

        /**
         * Creates a fresh full-width, wrap-height, FIT_CENTER ImageView on each call and replaces
         * all children of g with it. If g is null the view is still created and images load into a
         * detached view.
         */
        private void setChildView(cpo viewHolder) {
            mMediaView = new ImageView(mContext);
            mMediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mMediaView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (viewHolder.g != null) {
                viewHolder.g.removeAllViews();
                viewHolder.g.addView(mMediaView);
            }
        }


        @Override
        public void setContentNative(bbj nativeAd) {
            // Maps a() to e, the call-to-action text to c, d() to d and c() to b, and leaves a
            // empty. onPrepare uses the same getters for description, title and icon URL.
            new cpj.a(this, mBaseAdParameter)
                    .e(nativeAd.a())
                    .c(getCall2ActionContent())
                    .d(nativeAd.d())
                    .b(nativeAd.c())
                    .a((String) null)
                    .b(false)
                    .a(true)
                    .a();
        }


        /**
         * Only ads with h() equal to 1 get a listener. This is the same case that
         * getCall2ActionContent labels as a download.
         */
        private void bindDownloadListener(final TextView call2Action, final bbj ad) {

            if (ad.h() != 1) {
                return;
            }
            ad.a(new bch() {
                @Override
                public void onIdle() {
                    // When idle, the SDK's own call-to-action text f() is restored, or the fixed
                    // download label if that text is empty.
                    if (!TextUtils.isEmpty(ad.f())) {
                        call2Action.setText(ad.f());
                    } else {
                        call2Action.setText("立即下载");
                    }
                }

                @Override
                public void onDownloadFinished() {
                    call2Action.setText("立即安装");

                }

                @Override
                public void onInstalled() {
                    call2Action.setText("立即打开");

                }

                @Override
                public void onProgressUpdate(int percent) {
                    // Shows progress as a fraction. For example, percent 42 becomes "42/100".
                    call2Action.setText(String.format("%s/100", percent));


                }


            });

        }

        /**
         * Prefers the SDK text f(). Otherwise h() picks a fixed label: 1 gives the download label,
         * and any other value, such as 2, gives the details label "查看详情".
         */
        private String getCall2ActionContent() {
            if (!TextUtils.isEmpty(ksNativeAd.f())) {
                return ksNativeAd.f();
            }
            String c2a;
            switch (ksNativeAd.h()) {
                case 1:
                    c2a = "立即下载";
                    break;
                default:
                    c2a = "查看详情";
                    break;
            }
            return c2a;
        }

        @Override
        public void showDislikeDialog() {
            return;
        }

        @Override
        protected void onPrepare(cpo viewHolder, List<View> clickViewList) {
            if (ksNativeAd == null) {
                return;
            }
            // The same click views are handed to the SDK below. If the list is empty, no
            // placeholder listener is set.
            List<View> clickViews = viewHolder.a();
            if (clickViews.size() != 0) {
                // clicks are handled by the SDK; this listener only masks the views' own ones
                View.OnClickListener facade = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                };
                for (View view : clickViews) {
                    view.setOnClickListener(facade);
                }
            }

            // Registers container a and the click views with the SDK, which reports clicks and
            // impressions through this callback to notifyAdClicked and notifyAdImpressed.
            ksNativeAd.a(viewHolder.a, clickViews, new bbj.a() {
                @Override
                public void onAdClicked(View view, bbj ksNativeAd) {
                    notifyAdClicked();
                }

                @Override
                public void onAdShow(bbj ksNativeAd) {
                    notifyAdImpressed();
                }
            });

            // Type 1 attaches the SDK's video view. Types 2 and 3 load an image into a new
            // ImageView. Any other value leaves container g as it is.
            int type = ksNativeAd.g();
            String mediaUrl;
            switch (type) {
                case 1:
                    View videoView = ksNativeAd.a(mContext, true);
                    if (videoView != null) {
                        // A view with a parent cannot be added elsewhere, so its old parent is
                        // emptied first. This removes that parent's other children as well.
                        if (videoView.getParent() != null) {
                            ((ViewGroup) videoView.getParent()).removeAllViews();
                        }
                        if (viewHolder.g != null) {
                            viewHolder.g.removeAllViews();
                            viewHolder.g.addView(videoView);
                        }
                    }

                    break;

                case 2:
                    setChildView(viewHolder);

                    try {
                        // If e() is null or any step throws, the catch loads c() instead. That is
                        // the same URL used for the icon.
                        mediaUrl = ksNativeAd.e().a();
                        crm.b(mContext, mediaUrl, mMediaView);
                    } catch (Exception e) {
                        crm.b(mContext, ksNativeAd.c(), mMediaView);
                    }
                    break;

                case 3:
                    setChildView(viewHolder);
                    List<bci> adBeanList = ksNativeAd.b();
                    // Loads only the first bean whose b() is true. If none qualifies, the image
                    // view stays empty.
                    if (adBeanList != null && !adBeanList.isEmpty()) {
                        for (int i = 0; i < adBeanList.size(); i++) {
                            bci bean = ksNativeAd.b().get(i);
                            if (bean != null && bean.b()) {
                                mediaUrl = bean.a();
                                crm.a(mContext, mediaUrl, mMediaView);
                                break;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

            if (viewHolder.b != null) {
                TextView titleView = viewHolder.b;
                String title = ksNativeAd.d();
                // Title and description are written only when the SDK value is non-null, otherwise
                // the layout's text is kept.
                if (titleView != null && title != null) {
                    titleView.setText(title);
                }
            }

            if (viewHolder.c != null) {
                TextView descView = viewHolder.c;
                String desc = ksNativeAd.a();
                if (descView != null && desc != null) {
                    descView.setText(desc);
                }

            }

            if (viewHolder.d != null) {
                // call to action button
                TextView call2Action = viewHolder.d;
                // Uses f() as is, without the fallback of getCall2ActionContent. For download ads
                // the listener bound next may later replace this text.
                String call = ksNativeAd.f();
                if (call2Action != null) {
                    call2Action.setText(call);
                    bindDownloadListener(call2Action, ksNativeAd);
                }
            }

            // The icon is handled only when the holder has an icon view and getIconImageUrl() is
            // non-empty. The view is then hidden if c() is empty and loaded from c() otherwise.
            if (viewHolder.h != null && !TextUtils.isEmpty(getIconImageUrl())) {
                mAdIconView = viewHolder.h;
                String adLogoUrl = ksNativeAd.c();
                if (TextUtils.isEmpty(adLogoUrl)) {
                    viewHolder.h.setVisibility(View.GONE);
                } else {
                    viewHolder.h.setVisibility(View.VISIBLE);

                    crm.a(mContext, ksNativeAd.c(), viewHolder.h);
                }
            }

        }


        @Override
        protected void onDestroy() {
            ksNativeAd.f();
            // The cast selects the download-listener overload. Passing null stops further text
            // updates on the call-to-action view.
            ksNativeAd.a((bch) null);
            // Each view may be null if onPrepare never ran or did not create it.
            if (mMediaView != null) {
                crm.a(mContext, mMediaView);
            }
            if (mAdIconView != null) {
                crm.a(mContext, mAdIconView);
            }

        }
    }


    static class KwadStaticNativeAd extends cpg<bbj> {

        public KwadStaticNativeAd(Context context, cpn baseAdParameter, cpk networkEventListener) {
            super(context, baseAdParameter, networkEventListener);
        }

        @Override
        public void onHulkAdLoad() {
            cmb.a(mContext);
            // Fails with KW_SDK_NOT_INIT, without a request, when cmb.a() is still false after
            // cmb.a(mContext).
            if (!cmb.a()) {
                cpx adError = new cpx(cpz.KW_SDK_NOT_INIT.cf, cpz.KW_SDK_NOT_INIT.ce);
                fail(adError, adError.a);
                return;
            }

            try {
                // placementId must parse as a long; otherwise the catch below fails the load.
                final bcz scene = new bcz(Long.valueOf(placementId));
                // Errors produce a detail such as "kw:40003:no ad" for code 40003 and message "no
                // ad". Success uses only the first ad, and a null or empty list fails with
                // NETWORK_NO_FILL.
                com.kwad.sdk.a.h().a(scene, new bbd.d() {

                    @Override
                    public void onError(int code, String message) {
                        cpx adError = Converts.convertErrorCode(code, message);
                        fail(adError, "kw" + ":" + code + ":" + message);
                    }

                    @Override
                    public void onNativeAdLoad(List<bbj> list) {
                        if (list != null && list.size() > 0) {
                            bbj ksNativeAd = list.get(0);
                            succeed(ksNativeAd);
                        } else {
                            fail(new cpx(cpz.NETWORK_NO_FILL.cf,
                                    cpz.NETWORK_NO_FILL.ce), cpz.NETWORK_NO_FILL.cf);
                        }
                    }


                });
            } catch (Exception e) {
                // Any exception, for example a NumberFormatException from a non-numeric
                // placementId, is reported as NETWORK_NO_FILL with "kw:" plus the exception text.
                fail(new cpx(cpz.NETWORK_NO_FILL.cf, cpz.NETWORK_NO_FILL.ce), "kw" + ":" + e);
            }
        }


        @Override
        public cpj<bbj> onHulkAdSucceed(bbj ad) {
            // Each successful load yields a new KwadStaticNative bound to this loader and the
            // loaded ad.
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
