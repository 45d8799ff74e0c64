/*
 * Loads ads for numbered placements, caches what loads, and reports request and result events
 * through StatReporter. Except for placement 370, loadResultAd first asks isNewUserProtected
 * whether to skip. It then clears the placement's cached entries through releaseAd and reads the
 * position id and strategy from PropConfig, falling back to getSlotId and getPlacementConfig. It
 * hands these to an e object, attaches an AdLoadListener and calls h(). The listener's callbacks
 * feed reportAdRequest and reportAdResult, and on a load they store the e in hulkAdCache under the
 * placement id.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.baselib.utils.NewUserUtils;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import org.lorvaria.mediation.openapi.e;
import org.lorvaria.mediation.openapi.f;
import org.lorvaria.mediation.openapi.g;

import java.util.Map;

public class ResultAdManager {
    /**
     * Per-placement caches keyed by placement id. releaseAd drops entries from each of them, while
     * loadResultAd writes only to hulkAdCache.
     */
    private Map<Integer, TTNativeAd> nativeAdCache;
    private Map<Integer, TTFeedAd> feedAdCache;
    private Map<Integer, g> interstitialCache;
    private Map<Integer, e> hulkAdCache;

    /**
     * Created in the static initializer when the class loads, so getInstance never returns null
     * and needs no locking.
     */
    private static ResultAdManager instance;

    static {
        instance = new ResultAdManager();
    }

    private ResultAdManager() {
        nativeAdCache = new ArrayMap<>();
        feedAdCache = new ArrayMap<>();
        interstitialCache = new ArrayMap<>();
        hulkAdCache = new ArrayMap<>();
    }

    public static ResultAdManager getInstance() {
        return instance;
    }

    /**
     * Returns true only when the result-page switch is on and NewUserUtils counts the user as new
     * within the configured window. A true result makes loadResultAd return without loading.
     */
    private boolean isNewUserProtected(Context context, int placementId) {
        boolean resultPageADSwitch = true;
        int result = PropConfig.getInt(context.getApplicationContext(), "new_user_result.prop",
                "Result_pageAD", 1);
        // A negative value or 1 keeps the switch on, and any other non-negative value turns it
        // off. For example, -1 or 1 leaves it true, while 0 or 2 makes it false.
        if (result < 0) {
            resultPageADSwitch = true;
        } else if (result != 1) {
            resultPageADSwitch = false;
        }
        // With the switch off the user is never treated as protected, so ads load whatever
        // NewUserUtils would say.
        if (!resultPageADSwitch) {
            return false;
        }
        boolean newUserProtected = false;
        // Read from the same file with a default of 24f and passed unchanged to
        // NewUserUtils.isNewUser.
        float resultNewUserProtectHour = PropConfig.getFloat(context.getApplicationContext(), "new_user_result.prop",
                "result_inter_newuser_protect", 24f);

        if (NewUserUtils.isNewUser(context.getApplicationContext(), resultNewUserProtectHour)) {
            newUserProtected = true;
        }
        return newUserProtected;
    }

    //load ads config
    public void loadResultAd(int placementId, Context context, String channelKey, ResultAdCallback callback) {
        // Placement 370 skips the new-user check entirely. Every other id returns without loading,
        // reporting or calling back when isNewUserProtected is true.
        if (370 != placementId && isNewUserProtected(context, placementId)) {
            return;
        }
        // Clears this placement's cached entries before a new load, within releaseAd's conditions.
        // An entry that releaseAd keeps in hulkAdCache is overwritten if the new load succeeds.
        releaseAd(placementId);
        Context applicationContext = context.getApplicationContext();

        // The slot id also serves as the fallback position id. For example, placement 700 reads
        // key inter_rubbish_clean_result_ad_position_id and falls back to 3020008. An id outside
        // the mapped set gives an empty key, an empty default and an empty strategy.
        String slotId = getSlotId(placementId);
        String positionId = PropConfig.getString(applicationContext, "juhe_result_ads_config.prop", getPositionIdKey(placementId), slotId);
        String defaultStrategy = getPlacementConfig(placementId);
        String strategy = PropConfig.getString(applicationContext, "juhe_result_ads_config.prop", getStrategyKey(placementId), defaultStrategy);
        // If the configured value is empty, the built-in slot id is used instead, and the strategy
        // below follows the same rule with getPlacementConfig.
        if (TextUtils.isEmpty(positionId)) {
            positionId = slotId;
        }
        if (TextUtils.isEmpty(strategy)) {
            strategy = defaultStrategy;
        }
        // Options come from f.a seeded with AdType.INTERSTITIAL_TYPE_2_3, then a(true), and a()
        // produces the f.
        f options = new f.a(AdType.INTERSTITIAL_TYPE_2_3)
                .a(true)
                .a();
        e interstitialAdLoader = new e(applicationContext, positionId, strategy, options);

        interstitialAdLoader.a(new AdLoadListener() {
            @Override
            public void onAdFailed(AdInfo adInfo, AdDetail detailsInfo) {
                // Reporting needs detailsInfo, but the callback's onAdFailed still fires when
                // detailsInfo is null. adInfo.adId is passed as the error code, so it lands in
                // reportAdResult's result field unless it equals "-1".
                if (detailsInfo != null) {
                    String detailsAdType = detailsInfo.getAdType();
                    String detailsDstName = detailsInfo.getSourceName();
                    String dstLinkType = detailsInfo.getLinkType();
                    String adsId = detailsInfo.getAdsId();
                    reportAdResult(placementId, adInfo.adId, detailsAdType, detailsDstName, dstLinkType, adsId);
                }
                if (callback != null) {
                    callback.onAdFailed();
                }
            }

            @Override
            public void onAdRequest(AdDetail detailsInfo) {
                // Arguments go in by position: the empty string becomes adsId, the link type fills
                // adName and the source name fills error in reportAdRequest.
                if (detailsInfo != null) {
                    String detailsAdType = detailsInfo.getAdType();
                    String detailsDstName = detailsInfo.getSourceName();
                    String dstLinkType = detailsInfo.getLinkType();
                    reportAdRequest(placementId, "", detailsAdType, dstLinkType, detailsDstName);
                }
            }

            @Override
            public void onAdError(AdInfo i) {
            }

            @Override
            public void onAdLoaded(e interstitialAdLoader, boolean cached) {
                // A null e is dropped: nothing is cached, reported or passed to the callback.
                if (interstitialAdLoader != null) {
                    // Replaces any earlier entry for this placement, including one that releaseAd
                    // kept.
                    hulkAdCache.put(placementId, interstitialAdLoader);
                    String adType = interstitialAdLoader.f();
                    String sourceName = interstitialAdLoader.g();
                    String dstLinkType = interstitialAdLoader.e();
                    String adsId = interstitialAdLoader.d();
                    // Passes "-1" as the error code, with the link type going into
                    // reportAdResult's error argument.
                    reportAdResult(placementId, "-1", adType, sourceName, dstLinkType, adsId);
                    if (callback != null) {
                        callback.onAdLoaded(interstitialAdLoader);
                    }
                }
            }
        });
        interstitialAdLoader.h();
    }

    /**
     * Sends one StatReporter event per call for eleven placement ids; any other id, including 305,
     * 302, 701, 705, 708 and 370, reports nothing. Placements in the 300s log event ad_request
     * with type native, and those in the 700s log ad_request_result with type interstitial. The
     * error argument goes second and adName fifth, with empty strings in the eighth and tenth
     * positions.
     */
    public static void reportAdRequest(int placementId, String adsId, String adType, String adName, String error) {
        switch (placementId) {
            case 700:
                StatReporter.report("JunkFiles", error, "ad_request_result", "JunkFilesTransitionPage",
                        adName, "interstitial", adsId, "", adType, "");
                break;
            case 303:
                StatReporter.report("JunkFiles", error, "ad_request", "JunkFilesResultPage",
                        adName, "native", adsId, "", adType, "");
                break;
            case 304:
                StatReporter.report("Charging Assistant", error, "ad_request", "Charging Assistant",
                        adName, "native", adsId, "", adType, "");
                break;
            case 706:
                StatReporter.report("Charging Assistant", error, "ad_request_result", "Charging Assistant",
                        adName, "interstitial", adsId, "", adType, "");
                break;
            case 703:
                StatReporter.report("FullScan", error, "ad_request_result", "FullScanTransitionPage",
                        adName, "interstitial", adsId, "", adType, "");
                break;
            case 315:
                StatReporter.report("FullScan", error, "ad_request", "FullScanResultPage",
                        adName, "native", adsId, "", adType, "");
                break;
            case 707:
                StatReporter.report("HomeTransition", error, "ad_request_result", "Homepage",
                        adName, "interstitial", adsId, "", adType, "");
                break;
            case 308:
                StatReporter.report("NotifyCleaner", error, "ad_request", "NotifyCleanerResultPage",
                        adName, "native", adsId, "", adType, "");
                break;
            case 702:
                StatReporter.report("NotifyCleaner", error, "ad_request_result",
                        "NotifCleanerTransitionPage", adName, "interstitial", adsId, "", adType, "");
                break;
            case 704:
                StatReporter.report("MemoryBoost", error, "ad_request_result", "MemoryBoostTransitionPage",
                        adName, "interstitial", adsId, "", adType, "");
                break;
            case 307:
                StatReporter.report("MemoryBoost", error, "ad_request", "MemoryBoostResultPage",
                        adName, "native", adsId, "", adType, "");
                break;
        }
    }

    /**
     * Covers the same eleven placements as reportAdRequest, all under event ad_request_result, but
     * with a different argument order: adName second, adsId fifth, error seventh, action eighth
     * and result tenth. Any other placement id reports nothing.
     */
    public static void reportAdResult(int placementId, String errorCode, String adType, String adName, String error, String adsId) {
        // "-1" is passed for a loaded ad, reported as "OK" with action "view"; a failure reports
        // its error code and no action
        String result = "-1".equals(errorCode) ? "OK" : errorCode;
        // For example, errorCode "E1" gives result E1 and an empty action. A null errorCode gives
        // a null result, since "-1".equals(null) is false.
        String action = "-1".equals(errorCode) ? "view" : "";
        switch (placementId) {
            case 700:
                StatReporter.report("JunkFiles", adName, "ad_request_result", "JunkFilesTransitionPage",
                        adsId, "interstitial", error, action, adType, result);
                break;
            case 303:
                StatReporter.report("JunkFiles", adName, "ad_request_result", "JunkFilesResultPage",
                        adsId, "native", error, action, adType, result);
                break;
            case 315:
                StatReporter.report("FullScan", adName, "ad_request_result", "FullScanResultPage",
                        adsId, "native", error, action, adType, result);
                break;
            case 703:
                StatReporter.report("FullScan", adName, "ad_request_result", "FullScanTransitionPage",
                        adsId, "interstitial", error, action, adType, result);
                break;
            case 707:
                StatReporter.report("HomeTransition", adName, "ad_request_result", "Homepage",
                        adsId, "interstitial", error, action, adType, result);
                break;
            case 304:
                StatReporter.report("Charging Assistant", adName, "ad_request_result", "Charging Assistant",
                        adsId, "native", error, action, adType, result);
                break;
            case 706:
                StatReporter.report("Charging Assistant", adName, "ad_request_result", "Charging Assistant",
                        adsId, "interstitial", error, action, adType, result);
                break;
            case 308:
                StatReporter.report("NotifyCleaner", adName, "ad_request_result", "NotifyCleanerResultPage",
                        adsId, "native", error, action, adType, result);
                break;
            case 702:
                StatReporter.report("NotifyCleaner", adName, "ad_request_result", "NotifCleanerTransitionPage",
                        adsId, "interstitial", error, action, adType, result);
                break;
            case 704:
                StatReporter.report("MemoryBoost", adName, "ad_request_result", "MemoryBoostTransitionPage",
                        adsId, "interstitial", error, action, adType, result);
                break;
            case 307:
                StatReporter.report("MemoryBoost", adName, "ad_request_result", "MemoryBoostResultPage",
                        adsId, "native", error, action, adType, result);
                break;
        }
    }

    /**
     * Only the given placement's keys are touched, and an id absent from every map leaves all four
     * unchanged.
     */
    public void releaseAd(int placementId) {
        // Feed and native entries are dropped whenever the key is present, with no further check.
        if (feedAdCache != null && feedAdCache.containsKey(placementId)) {
            feedAdCache.remove(placementId);
        }

        if (nativeAdCache != null && nativeAdCache.containsKey(placementId)) {
            nativeAdCache.remove(placementId);
        }

        // A non-null entry for placement 708 is always dropped, while any other interstitial entry
        // is dropped only when k(), b() or j() returns true. A key mapped to null is never
        // removed.
        if (interstitialCache != null && interstitialCache.containsKey(placementId)
                && interstitialCache.get(placementId) != null &&
                (placementId == 708 ||
                        interstitialCache.get(placementId).k() ||
                        interstitialCache.get(placementId).b() ||
                        interstitialCache.get(placementId).j())
                ) {
            interstitialCache.remove(placementId);
        }
        // Follows the same pattern with b(), a() and c(). An e for which all three return false
        // stays cached until a later successful load overwrites it.
        if (hulkAdCache != null && hulkAdCache.containsKey(placementId)
                && hulkAdCache.get(placementId) != null &&
                (hulkAdCache.get(placementId).b() ||
                        hulkAdCache.get(placementId).a() ||
                        hulkAdCache.get(placementId).c())
                ) {
            hulkAdCache.remove(placementId);
        }
    }

    /**
     * Returns the built-in strategy used when the configured one is empty: a comma-separated list
     * of prefix:id pairs. For example, 700 has four pairs, while 707, 708 and 370 have a single
     * pair each. An id without a case returns the empty string.
     */
    public String getPlacementConfig(int placementId) {
        String val = "";
        switch (placementId) {
            case 700:
                val = "plnf:914570746,plnb:914570632,tx1:704046462232281,sspn:1003766";
                break;
            case 303:
                val = "plnf:914570612,plnb:914570356,txn:60306616021216,sspn:1003766";
                break;
            case 315:
                val = "plnf:914570158,plnb:914570187,txn:605036766222961,sspn:1003766";
                break;
            case 305:
                val = "plnf:914570453,plnb:914570819,txn:500036963272761,sspn:1003766";
                break;
            case 302:
                val = "plnf:914570610,plnb:914570704,txn:107056361262955,sspn:1003766";
                break;
            case 308:
                val = "plnf:914570515,plnb:914570277,txn:303066160222566,sspn:1003766";
                break;
            case 703:
                val = "plnf:914570440,plnb:914570381,tx1:1030168602622820,sspn:1003766";
                break;
            case 304:
                val = "plnb:914570849,txn:5090760603930004,sspn:1003766";
                break;
            case 706:
                val = "plnb:914570930,tx1:1050265603830075,sspn:1003766";
                break;
            case 307:
                val = "plnf:914570539,plnb:914570791,txn:704066764222561,sspn:1003766";
                break;
            case 704:
                val = "plnf:914570192,plnb:914570354,tx1:804056168282389,sspn:1003766";
                break;
            case 701:
                val = "plnf:914570874,plnb:914570117,tx1:1030663672321900,sspn:1003766";
                break;
            case 707:
                val = "plnf:935192389";
                break;
            case 708:
                val = "plnf:935192594";
                break;
            case 705:
                val = "plnf:914570490,plnb:914570332,tx1:103046967222380,sspn:1003766";
                break;
            case 702:
                val = "plnf:914570617,plnb:914570388,tx1:704056360252293,sspn:1003766";
                break;
            case 370:
                val = "pln1:914570893";
                break;

        }
        return val;
    }

    /**
     * Maps the same seventeen placement ids to the PropConfig key that holds the strategy in
     * juhe_result_ads_config.prop. Any other id returns an empty key.
     */
    public String getStrategyKey(int placementId) {
        String val = "";
        switch (placementId) {
            case 700:
                val = "inter_rubbish_clean_result_ad_strategy";
                break;
            case 303:
                val = "rubbish_clean_result_ad_strategy";
                break;
            case 304:
                val = "charging_result_ad_strategy";
                break;
            case 315:
                val = "full_scan_result_ad_strategy";
                break;
            case 305:
                val = "anti_virus_result_ad_strategy";
                break;
            case 302:
                val = "cpu_result_ad_strategy";
                break;
            case 308:
                val = "notify_clean_result_ad_strategy";
                break;
            case 703:
                val = "inter_full_scan_result_ad_strategy";
                break;
            case 706:
                val = "inter_charging_result_ad_strategy";
                break;
            case 307:
                val = "notify_boost_clean_result_ad_strategy";
                break;
            case 704:
                val = "inter_notify_boost_clean_result_ad_strategy";
                break;
            case 701:
                val = "inter_anti_virus_result_ad_strategy";
                break;
            case 707:
                val = "inter_home_strategy";
                break;
            case 708:
                val = "fun_home_native_ad_strategy";
                break;
            case 705:
                val = "inter_cpu_result_ad_strategy";
                break;
            case 702:
                val = "inter_notify_clean_result_ad_strategy";
                break;
            case 370:
                val = "applock_inter_ad_strategy";
                break;

        }
        return val;
    }

    /**
     * Maps the same ids to the key for the position id in that file; for example, 370 yields
     * inter_applock_inter_ad_position_id.
     */
    public String getPositionIdKey(int placementId) {
        String val = "";
        switch (placementId) {
            case 700:
                val = "inter_rubbish_clean_result_ad_position_id";
                break;
            case 303:
                val = "rubbish_clean_result_ad_position_id";
                break;
            case 304:
                val = "charging_result_ad_position_id";
                break;
            case 315:
                val = "full_scan_result_ad_position_id";
                break;
            case 305:
                val = "anti_virus_result_ad_position_id";
                break;
            case 302:
                val = "cpu_result_ad_position_id";
                break;
            case 308:
                val = "notify_clean_result_ad_position_id";
                break;
            case 703:
                val = "inter_full_scan_result_ad_position_id";
                break;
            case 706:
                val = "inter_charging_result_ad_position_id";
                break;
            case 307:
                val = "notify_boost_result_ad_position_id";
                break;
            case 704:
                val = "inter_notify_boost_result_ad_position_id";
                break;
            case 701:
                val = "inter_anti_virus_result_ad_position_id";
                break;
            case 707:
                val = "inter_home_ad_position_id";
                break;
            case 708:
                val = "fun_home_native_ad_position_id";
                break;
            case 705:
                val = "inter_cpu_result_ad_position_id";
                break;
            case 702:
                val = "inter_notify_clean_result_ad_position_id";
                break;
            case 370:
                val = "inter_applock_inter_ad_position_id";
                break;

        }
        return val;
    }

    /**
     * Gives the default position id for each of the same seventeen ids, used both as the
     * PropConfig default and as the fallback for an empty value. Unknown ids yield the empty
     * string.
     */
    public String getSlotId(int placementId) {
        String val = "";
        switch (placementId) {
            case 700:
                val = "3020008";
                break;
            case 303:
                val = "3020002";
                break;
            case 304:
                val = "1070010106";
                break;
            case 315:
                val = "3020004";
                break;
            case 305:
                val = "3020003";
                break;
            case 302:
                val = "3020006";
                break;
            case 308:
                val = "3020005";
                break;
            case 703:
                val = "3020010";
                break;
            case 706:
                val = "1070010103";
                break;
            case 307:
                val = "3020007";
                break;
            case 707:
                val = "1100411063";
                break;
            case 708:
                val = "1100411062";
                break;
            case 704:
                val = "3020013";
                break;
            case 701:
                val = "3020009";
                break;
            case 705:
                val = "3020012";
                break;
            case 702:
                val = "3020011";
                break;
            case 370:
                val = "1070010453";
                break;

        }
        return val;
    }
}
