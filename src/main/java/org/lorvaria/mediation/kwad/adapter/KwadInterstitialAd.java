/*
 * Adapts the Kwad full-screen video ad to the framework's interstitial type. loadAd creates a
 * KwadStaticInterstitialAd and calls load, and its onHulkAdLoad requests full-screen ads for the
 * placement and keeps the first one in ksFullScreenVideoAd before calling succeed. Because
 * onHulkAdSucceed returns the loader itself, the same object later answers isAdLoaded and show.
 * show needs a loaded ad and a non-null Activity from cpw.a().b(). It then installs the
 * interaction listener, calls notifyCallShowAd and asks the ad to play in that activity.
 */
package org.lorvaria.mediation.kwad.adapter;

import android.app.Activity;
import android.content.Context;

import clean.bbd;
import clean.bbi;
import clean.bcz;
import clean.cmb;
import clean.cnt;
import clean.cov;
import clean.cox;
import clean.cpe;
import clean.cpf;
import clean.cpw;
import clean.cpx;
import clean.cpz;

import java.util.List;

import org.lorvaria.mediation.kwad.adapter.util.Converts;

public class KwadInterstitialAd extends cov<cox, cpf> {
    private static final boolean DEBUG = false;
    private static final String TAG = "Hulk.KwadInterstitialAd";

    /**
     * Kept so that destroy can reach the loader. It stays null until loadAd runs.
     */
    private KwadStaticInterstitialAd kwadStaticInterstitialAd;

    @Override
    public void init(Context context) {
        super.init(context);
        cmb.a(context);
    }

    @Override
    public void destroy() {
        if (kwadStaticInterstitialAd != null) {
            kwadStaticInterstitialAd.destroy();
        }
    }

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
    public void loadAd(Context context, cox baseAdParameter, cpf customEventInterstitialListener) {
        kwadStaticInterstitialAd = new KwadStaticInterstitialAd(context, baseAdParameter, customEventInterstitialListener);
        kwadStaticInterstitialAd.load();
    }

    /**
     * 广告源实际渲染的mediationName，用于找资源key
     *
     * @return 广告源的mediationName
     */
    @Override
    public String getSourceParseTag() {
        // Parse tag "kw1" pairs with the shared "kw" channel tag.
        return "kw1";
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

    static class KwadStaticInterstitialAd extends cpe<bbi> {
        /**
         * Set only when a load succeeds. isAdLoaded and show both read it.
         */
        private bbi ksFullScreenVideoAd;

        public KwadStaticInterstitialAd(Context context, cox interstitialAd, cpf imBaseInterstitialListener) {
            super(context, interstitialAd, imBaseInterstitialListener);

        }


        @Override
        public cnt onHulkAdStyle() {
            return cnt.TYPE_INTERSTITIAL;
        }

        @Override
        public void onHulkAdLoad() {
            cmb.a(mContext);
            // Fails at once with KW_SDK_NOT_INIT when cmb.a() is still false after
            // cmb.a(mContext), without requesting an ad.
            if (!cmb.a()) {
                cpx adError = new cpx(cpz.KW_SDK_NOT_INIT.cf, cpz.KW_SDK_NOT_INIT.ce);
                fail(adError, adError.a);
                return;
            }

            try {
                // mPlacementId must parse as a long; otherwise the catch below fails the load.
                final bcz scene = new bcz(Long.valueOf(mPlacementId));
                com.kwad.sdk.a.h().a(scene, new bbd.c() {


                    @Override
                    public void onError(int code, String message) {
                        cpx adError = Converts.convertErrorCode(code, message);
                        // For example, code 40003 with message "no ad" gives the detail
                        // "kw:40003:no ad".
                        fail(adError, "kw" + ":" + code + ":" + message);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(List<bbi> list) {
                        if (list != null && list.size() > 0) {
                            // The ad is stored before succeed is called, and only the first of
                            // several ads is kept. A null or empty list fails with
                            // NETWORK_NO_FILL.
                            ksFullScreenVideoAd = list.get(0);
                            succeed(ksFullScreenVideoAd);
                        } else {
                            fail(new cpx(cpz.NETWORK_NO_FILL.cf,
                                    cpz.NETWORK_NO_FILL.ce), cpz.NETWORK_NO_FILL.cf);
                        }
                    }


                });
            } catch (Exception e) {
                fail(new cpx(cpz.NETWORK_NO_FILL.cf, cpz.NETWORK_NO_FILL.ce), "kw" + ":" + e);
            }

        }

        @Override
        public void setContentAd(bbi ksFullScreenVideoAd) {

        }

        @Override
        public void onHulkAdDestroy() {

        }

        @Override
        public boolean onHulkAdError(cpx adError) {
            return false;
        }

        @Override
        public boolean isAdLoaded() {
            // Requires both a stored ad and a true result from that ad's own a(). It is false
            // before any successful load.
            return ksFullScreenVideoAd != null && ksFullScreenVideoAd.a();
        }

        @Override
        public cpe<bbi> onHulkAdSucceed(bbi ad) {
            // The loader itself is the interstitial handed back to the framework, which is why the
            // field above must be filled before succeed.
            return this;
        }

        @Override
        public void show() {
            // Returns silently when nothing is loaded: no fail and no notification.
            if (!isAdLoaded()) {
                return;
            }
            Activity activity = cpw.a().b();
            // Without an Activity the ad cannot play, so show reports ACTIVITY_EMPTY through fail.
            if (activity == null) {
                //fail
                fail(new cpx(cpz.ACTIVITY_EMPTY.cf,
                        cpz.ACTIVITY_EMPTY.ce), cpz.ACTIVITY_EMPTY.cf);
                return;
            }
            // Clicks map to notifyAdClicked, page dismissal to notifyAdDismissed and playback
            // start to notifyAdDisplayed. Skip, play end and play error are not reported.
            ksFullScreenVideoAd.a(new bbi.a() {
                @Override
                public void onAdClicked() {
                    notifyAdClicked();
                }

                @Override
                public void onPageDismiss() {
                    notifyAdDismissed();
                }

                @Override
                public void onSkippedVideo() {

                }

                @Override
                public void onVideoPlayEnd() {

                }

                @Override
                public void onVideoPlayError(int code, int extra) {

                }

                @Override
                public void onVideoPlayStart() {
                    notifyAdDisplayed();

                }
            });
            // The listener is installed before playback is requested so that the start callback
            // reaches notifyAdDisplayed. notifyCallShowAd fires before the play call.
            notifyCallShowAd();
            ksFullScreenVideoAd.a(activity, null);


        }
    }

}
