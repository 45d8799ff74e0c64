/*
 * Drives the ad managers when no ad can fill, and records each callback or bus event as a string
 * in heard, so both the outcomes and their order can be asserted. Loads report through posted
 * work, so each test idles the main looper before it checks heard. The stay-timer test also
 * registers this object on the default EventBus, which is what onStay is for, and it unregisters
 * in a finally block.
 */
package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.baselib.utils.LooperProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvaria.mediation.openapi.NativeAd;
import org.lorvaria.mediation.openapi.g;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ResultAdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by the callbacks and the subscriber; JUnit builds a new test object for each test, so
     * every test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    private final ResultAdCallback callback = new ResultAdCallback() {
        public void onAdLoaded(NativeAd ad) {
            heard.add("loaded");
        }

        public void onAdFailed() {
            heard.add("failed");
        }
    };

    @Subscribe
    public void onStay(HomeStayEvent event) {
        heard.add("stay");
    }

    @Test
    public void theResultAdIsAskedAndEndsInNoFillExceptForANewUser() {
        // The result comes back through the looper, so heard stays empty until the idle below runs
        // the posted work.
        ResultAdManager.getInstance().loadResultAd(707, context, "", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), heard);
        // the failure is reported with its error code as the result
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("StatReporter");
        // Only the newest StatReporter line is checked, so any lines logged earlier in the same
        // load do not matter.
        assertTrue(reports.get(reports.size() - 1).msg.endsWith("||interstitial|" + AdError.NO_FILL));

        // Setting the first install time to now makes the app look newly installed. The two loads
        // that follow, for ids 707 and 370, add only one more "failed" between them, which gives
        // two entries in all.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        ResultAdManager.getInstance().loadResultAd(707, context, "", callback);
        ResultAdManager.getInstance().loadResultAd(370, context, "", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed", "failed"), heard);
    }

    @Test
    public void aNativeAdForTheDetailCardsEndsInNoFill() {
        NativeAdManager.getInstance(context).loadAd(1, 108, 0, new AdLoadCallback() {
            public void onAdLoaded(g ad) {
                heard.add("loaded");
            }

            public void onAdFailed(String error) {
                // The error string itself is recorded, so the assertion checks the exact
                // AdError.NO_FILL value and not just that some failure happened.
                heard.add(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AdError.NO_FILL), heard);
    }

    @Test
    public void anInterstitialWithNoFillIsNeverShownAndShowReportsFailure() {
        InterstitialAdHelper helper = InterstitialAdHelper.getInstance(context);
        helper.load(9, new AdLoadListener() {
            @Override
            public void onLoaded() {
                heard.add("loaded");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // show is called after the load has settled with no fill. heard ends up holding only
        // "failed", so onLoaded, onShown and onClosed were never called.
        helper.show(9, new AdShowListener() {
            public void onClosed() {
                heard.add("closed");
            }

            public void onFailed() {
                heard.add("failed");
            }

            public void onShown() {
                heard.add("shown");
            }

            public void onClicked() {
            }
        });
        assertEquals(List.of("failed"), heard);
    }

    @Test
    public void idleOnHomePostsAStayEventUntilThreeShowsADay() {
        // The framework's clock (DateUtils.isToday) is Robolectric's; set it to the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        EventBus.getDefault().register(this);
        try {
            HomeRangeAdManager manager = HomeRangeAdManager.getInstance();
            // The last activity is set one minute back, and 21 s of looper time then pass. The
            // timer fires and posts a single HomeStayEvent.
            manager.setLastActiveTime(System.currentTimeMillis() - 60_000L);
            manager.startStayTimer(context);
            shadowOf(LooperProvider.getLooper()).idleFor(Duration.ofSeconds(21));
            assertEquals(List.of("stay"), heard);

            manager.cancelTimer();
            // With three shows recorded for today, restarting the timer and waiting 41 s adds no
            // event, so heard still holds one "stay".
            HomeRangeAdManager.setRangeAdTimes(context, 3);
            HomeRangeAdManager.saveShowTime(context);
            manager.startStayTimer(context);
            shadowOf(LooperProvider.getLooper()).idleFor(Duration.ofSeconds(41));
            assertEquals(List.of("stay"), heard);
        } finally {
            // Runs even when an assertion fails, so the singleton's timer and this object's bus
            // registration do not leak into later tests.
            HomeRangeAdManager.getInstance().cancelTimer();
            EventBus.getDefault().unregister(this);
        }
    }
}
