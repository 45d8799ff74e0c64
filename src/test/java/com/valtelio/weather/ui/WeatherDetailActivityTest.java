/*
 * Robolectric tests of the detail pager, which shows one page per stored city and grows when a
 * city is added. Its title follows the page, and its settings button starts WeatherSettingActivity
 * with request code 10. On first launch the flow goes consent dialog, then READ_PHONE_STATE, then
 * fine location, each answered through the "permission_step" fragment. It ends in LocationActivity
 * with request code 100, whose RESULT_OK reloads the pages from the stored cities.
 */
package com.valtelio.weather.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.weather.R;
import com.taldario.lock.weather.other.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** The detail pager: a page per stored city, list changes, and the first run's chain. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDetailActivityTest {
    /**
     * The Robolectric application, used to read and write shared preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ValtelioTestSupport.setUp();
    }

    private static String title(Activity activity) {
        // The title text is a view inside the title bar, which comes from the taldario resource
        // set rather than com.common.weather.R.
        return ((TextView) activity.findViewById(R.id.title_bar).findViewById(com.taldario.lock.weather.R.id.title)).getText().toString();
    }

    @Test
    public void showsAPagePerCityAndFollowsTheList() throws Exception {
        // With both permissions granted and consent already stored, no dialog or permission
        // request interrupts the launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        SharedPrefs.putBoolean(ctx, "key_has_agreement_splash", true);
        // Two cities are stored before launch, giving two pages, with London first.
        ValtelioTestSupport.store("101", "London");
        ValtelioTestSupport.store("104", "Tokyo");
        WeatherDetailActivity activity = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.m_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator_view).getVisibility());
        assertEquals("London", title(activity));
        // Jumping without animation changes the page at once, and the title follows it.
        pager.setCurrentItem(1, false);
        assertEquals("Tokyo", title(activity));

        // Storing a city while the screen is open adds a page without relaunching, going from 2 to
        // 3 pages.
        ValtelioTestSupport.store("108", "Lima");
        assertEquals(3, pager.getAdapter().getCount());

        View settingsButton = activity.findViewById(R.id.title_bar).findViewById(com.taldario.lock.weather.R.id.right_btn_layout);
        assertTrue(settingsButton.isShown());
        settingsButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 10.
        assertEquals(10, settings.requestCode);
        assertEquals("com.taldario.lock.weather.ui.WeatherSettingActivity", settings.intent.getComponent().getClassName());
    }

    @Test
    public void agreedWithoutPermissionsOrCitiesAsksAndShowsNoPage() {
        SharedPrefs.putBoolean(ctx, "key_has_agreement_splash", true);
        WeatherDetailActivity activity = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        // With consent but no permissions, the first request is READ_PHONE_STATE and the pager
        // gets no adapter.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(((ViewPager) activity.findViewById(R.id.m_view_pager)).getAdapter());
    }

    /**
     * Grants the permission, then feeds the result to the fragment tagged "permission_step" with
     * request code 1, as the system would after the user allowed it.
     */
    private static void answer(WeatherDetailActivity activity, String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Fragment step = activity.getSupportFragmentManager().findFragmentByTag("permission_step");
        step.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void firstRunAgreesAsksAndLocates() throws Exception {
        WeatherDetailActivity activity = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        // With no stored consent, launching shows the privacy dialog; both boxes start ticked, so
        // one tap on its button agrees.
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn).performClick();
        assertTrue(SharedPrefs.getBoolean(ctx, "key_has_agreement_splash", false));

        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permissions are answered in order: phone state first, then fine location.
        answer(activity, Manifest.permission.READ_PHONE_STATE);
        answer(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.IntentForResult locate = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), locate.intent.getComponent().getClassName());
        // After both are granted, locating starts for a result with request code 100.
        assertEquals(100, locate.requestCode);

        // Perth is stored before the result arrives, so reloading the city list after RESULT_OK
        // gives exactly one page.
        ValtelioTestSupport.store("106", "Perth");
        shadowOf(activity).receiveResult(locate.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.m_view_pager)).getAdapter().getCount());
        assertEquals("Perth", title(activity));
    }
}
