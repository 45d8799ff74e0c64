/*
 * Starts NotificationSplashActivity with a target intent wrapped under notification_intent_key,
 * and checks that it ends by starting that target and finishing. The stored last display time
 * decides whether an ad is requested before the forward.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ads.splash.NotificationSplashActivity;
import com.taldario.lock.weather.other.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSplashActivityTest {
    private final Intent target = new Intent("test.OPEN_WEATHER");

    /**
     * Only create runs, so the checks see what onCreate alone does.
     */
    private NotificationSplashActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationSplashActivity.class)
                .putExtra("notification_intent_key", target);
        return Robolectric.buildActivity(NotificationSplashActivity.class, intent).create().get();
    }

    @Test
    public void asksForAnAdThenForwardsToTheTargetOnNoFill() {
        NotificationSplashActivity activity = start();
        // Nothing is started during onCreate, because the forward waits until the ad request ends.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("test.OPEN_WEATHER", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forwardsAtOnceWhileTheDisplaySpanHasNotPassed() {
        // A last display time one minute ahead of now means the span has not passed, so the
        // activity skips the ad and forwards within onCreate.
        SharedPrefs.putLong(RuntimeEnvironment.getApplication(), "key_notification_splash_ads_last_display_time",
                System.currentTimeMillis() + 60_000L);
        NotificationSplashActivity activity = start();
        assertEquals("test.OPEN_WEATHER", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
