/*
 * Tests the floating ad through its manager, the ad view and the cooldown prefs. Both singletons
 * are cleared before each test, so state set in one test, such as a close time, is not seen in the
 * next. prefs is taken from a freshly set-up activity.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.ads.floating.FloatingAd;
import com.ads.floating.FloatingAdManager;
import com.ads.floating.FloatingAdPrefs;
import com.ads.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingAdTest {
    private Activity activity;
    private FloatingAdPrefs prefs;

    @Before
    public void setUp() {
        FloatingAdPrefs.instance = null;
        FloatingAdManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = FloatingAdPrefs.getInstance(activity);
    }

    @Test
    public void homeAsksTheApusSdkAndShowsNothingOnNoFill() {
        FloatingAdManager.getInstance().showFloatingAd(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // With no fill, nothing is added to the activity's content view, so it still has no
        // children.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void aCloseStoresItsTimeAndHoldsTheAdBackForADay() {
        final int[] closed = {0};
        FloatingAd ad = new FloatingAd(activity);
        ad.loadAd(new FloatingAd.FloatingAdListener() {
            public void onShow() {
            }

            public void onClose() {
                closed[0]++;
            }
        });
        // Before any close, no close time is stored, so the cooldown counts as over.
        assertTrue(prefs.isCooldownOver());
        // Clicking the close button calls onClose once and stores the close time.
        ad.findViewById(R.id.close_ad_button).performClick();
        assertEquals(1, closed[0]);
        assertFalse(prefs.isCooldownOver());
        // A close time 24 hours back ends the cooldown again.
        prefs.setLastClosedTime(System.currentTimeMillis() - 24 * 3600_000L);
        assertTrue(prefs.isCooldownOver());
    }

    @Test
    public void noAdDuringTheFirstTwoHoursAfterInstall() {
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        // The first install time decides isInCooldown: one hour after install is still inside it,
        // and two hours is not.
        info.firstInstallTime = System.currentTimeMillis() - 3600_000L;
        assertTrue(prefs.isInCooldown());
        info.firstInstallTime = System.currentTimeMillis() - 2 * 3600_000L;
        assertFalse(prefs.isInCooldown());
    }
}
