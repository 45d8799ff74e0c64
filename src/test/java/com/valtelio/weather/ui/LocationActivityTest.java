/*
 * Robolectric tests of the locating screen: with coarse location granted and the network provider
 * on, a simulated fix ends the activity with RESULT_OK and the city stored as current and primary.
 * Without permission or a fix, it shows the failure view with retry and settings actions.
 * ValtelioTestSupport.setUp first resets the shared weather singletons and points the weather host
 * at the local server.
 */
package com.valtelio.weather.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.common.weather.R;
import com.common.weather.WeatherManager;
import com.taldario.lock.weather.other.SharedPrefs;

import clean.CityStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Locating: a fix gives the stored current city and RESULT_OK; no place shows retry. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    /**
     * The Robolectric application, which is rebuilt for each test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ValtelioTestSupport.setUp();
    }

    @Test
    public void aFixStoresTheCityAndReturnsOk() throws Exception {
        // Permission, an enabled network provider and the stored agreement flag are set before
        // setup, so the activity starts locating at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SharedPrefs.putBoolean(ctx, "key_has_agreement_splash", true);
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        LocationActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_ing).getVisibility());

        // The fix carries both wall-clock and elapsed-realtime stamps of now, so it is as recent
        // as the test clock.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-31.9);
        fix.setLongitude(115.8);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered on the shadowed
        // LocationManager.
        shadowOf(lm).simulateLocation(fix);
        // The coordinates are resolved through the local server, so the test waits on the looper
        // until the activity finishes.
        ValtelioTestSupport.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Perth", WeatherManager.CityCache.getCurrentCity().getName());
        // The resolved city is expected to be both the current city in the cache and the primary
        // id "106" in CityStore.
        assertEquals("106", CityStore.getPrimaryCity(ctx));
    }

    @Test
    public void noPlaceShowsRetryAndSettings() throws Exception {
        // No permission or agreement is set here, so no fix can arrive and the activity falls back
        // to the failure view.
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        LocationActivity activity = controller.get();
        View failed = activity.findViewById(R.id.location_failed);
        ValtelioTestSupport.await(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.location_ing).getVisibility());
        assertFalse(activity.isFinishing());

        // The settings icon opens WeatherSettingActivity, named by its class string.
        activity.findViewById(R.id.iv_setting).performClick();
        assertEquals("com.taldario.lock.weather.ui.WeatherSettingActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Retry shows the locating view again, and with still no fix the failure view comes back.
        activity.findViewById(R.id.tv_retry).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_ing).getVisibility());
        ValtelioTestSupport.await(() -> failed.getVisibility() == View.VISIBLE);

        // The spinner turns again on resume and stops while the screen is paused.
        ValueAnimator spin = ReflectionHelpers.getField(activity, "mRotationAnimator");
        controller.pause().resume();
        assertTrue(spin.isRunning());
        controller.pause();
        assertFalse(spin.isRunning());
    }
}
