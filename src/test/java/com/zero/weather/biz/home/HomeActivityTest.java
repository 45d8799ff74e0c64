/*
 * Exercises HomeActivity and HomePresenter under Robolectric with cities saved through
 * WeatherTestSupport and WidgetSettings: page order and weather scene, toolbar navigation,
 * back-key handling, the location-failed dialog, and the first-run agreement and permission flow.
 * Every Home is built through startHome, which pauses the Choreographer and clears the loading
 * animation so idling the looper does not run endless frames, and which keeps the controller so
 * tearDown can destroy it. Since Home builds its first pages late, tests wait with awaitMoving,
 * which advances the looper clock in small steps while also sleeping the same amount of real time.
 */
package com.zero.weather.biz.home;

import static com.taldario.lock.weather.WeatherTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taldario.lock.weather.WeatherInfoImpl;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.WeatherTestSupport;
import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.AppwidgetGuideActivity;
import com.taldario.lock.weather.ui.QueryCityActivity;
import com.taldario.lock.weather.ui.WeatherDefaultSettingActivity;
import com.zero.weather.R;
import com.zero.weather.biz.camera2.CameraActivity;
import com.zero.weather.biz.city.list.CityListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import clean.BusProvider;
import clean.WeatherEvent;
import clean.WeatherType;
import clean.WidgetSettings;

/** The home screen with cities from the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Context context;
    private LocationManager locations;
    /**
     * The last Home built by startHome; it stays null in tests that build none, which tearDown
     * checks.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        // The shadowed service through which tests enable the network provider and inject location
        // fixes.
        locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy(); // off the bus, so the next test's events reach its own Home only
        }
    }

    /**
     * Saves the city taken from the loaded weather, not the one built from id and name, together
     * with that weather, so Home finds the city with data already stored.
     */
    private void saveCity(String id, String name) throws Exception {
        WeatherInfoImpl info = WeatherTestSupport.load(new WeatherManager.WeatherRequest(WeatherTestSupport.city(id, name), "test")).info;
        WidgetSettings.saveCity(context, info.getCity());
        WidgetSettings.saveWeather(context, info.getCity(), info);
    }

    /**
     * Saves Mumbai then Tokyo, marks Tokyo current and presets the agreement flag that the
     * first-run test sets by accepting; then waits until both pages exist and idles one more
     * second for their content.
     */
    private HomeActivity homeWithTwoCities() throws Exception {
        saveCity("107", "Mumbai");
        saveCity("104", "Tokyo");
        WeatherManager.CityStore.setCurrentCityName("104");
        SharedPrefs.putBoolean(context, "key_has_agreement_splash", true);
        HomeActivity home = startHome();
        awaitMoving(() -> home.fragments.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** Like await, but moves the clock no faster than real time: Home builds its first pages 300 ms late. */
    public static void awaitMoving(BooleanSupplier done) throws InterruptedException {
        // Each pass moves the looper clock 10 ms and sleeps 10 ms of real time, for at most 10 s
        // of wall time, so a 300 ms delay takes about 30 passes; a timeout fails with "no
        // callback".
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("no callback", done.getAsBoolean());
    }

    private static String title(Activity home) {
        return ((TextView) home.findViewById(R.id.bar_title)).getText().toString();
    }

    /**
     * Takes that intent off the shadow's queue, so consecutive calls see consecutive starts.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTwoCitiesCurrentFirstAndMovesBetweenThem() throws Exception {
        HomeActivity home = homeWithTwoCities();
        assertEquals(context.getString(R.string.weather_index_auto_switch_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("Tokyo", title(home));
        // the first listed city's condition code (Mumbai, showers) is stored, not a temperature;
        // Tokyo (mostly cloudy) shows the cloud scene
        assertEquals(11, WidgetSettings.getWeatherStyle(context));
        // weatherFactors follows the page shown: the cloud scene for Tokyo on page 0, rain after
        // moving to Mumbai on page 1.
        assertEquals(WeatherType.WEATHER_COULDY, home.weatherFactors);
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mumbai", title(home));
        assertEquals(WeatherType.WEATHER_RAIN, home.weatherFactors);
        // The selected page index is also persisted in WidgetSettings.
        assertEquals(1, WidgetSettings.getCurrentPage(context));
    }

    @Test
    public void aCurrentCityNotInTheListKeepsTheListAsSaved() throws Exception {
        saveCity("107", "Mumbai");
        saveCity("104", "Tokyo");
        WeatherManager.CityStore.setCurrentCityName("999");
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the loaded list out.
        java.util.List<?>[] loaded = {null};
        HomePresenter presenter = new HomePresenter();
        presenter.attach((data, index) -> loaded[0] = data);
        presenter.loadCities();
        // loadCities answers through the attached callback later, so the test waits for it.
        await(() -> loaded[0] != null);
        assertEquals(2, loaded[0].size());
    }

    @Test
    public void toolbarActionsStartTheirScreens() throws Exception {
        HomeActivity home = homeWithTwoCities();
        home.findViewById(R.id.bar_title).performClick();
        ShadowActivity.IntentForResult list = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CityListActivity.class.getName(), list.intent.getComponent().getClassName());
        // Feeding back RESULT_OK with click_city_position 1 must move the pager to page 1.
        shadowOf(home).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("click_city_position", 1));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.main_viewpager)).getCurrentItem());
        home.findViewById(R.id.btnRight2).performClick();
        assertEquals(WeatherDefaultSettingActivity.class.getName(), started(home));
        home.findViewById(R.id.btnRight).performClick();
        assertEquals(CameraActivity.class.getName(), started(home));
    }

    @Test
    public void backShowsTheWidgetGuideOnceThenExitsThroughTheFarewell() throws Exception {
        HomeActivity home = homeWithTwoCities();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press shows the widget guide dialog, whose OK button starts
        // AppwidgetGuideActivity; the second only shows the press-again toast; the third shows the
        // farewell layout, and two more seconds of clock let Home finish.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.ok_btn).performClick();
        assertEquals(AppwidgetGuideActivity.class.getName(), started(home));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(context.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        await(() -> home.findViewById(R.id.bye_bye_layout).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(home.isFinishing());
    }

    @Test
    public void locationFailedDialogLeadsToCitySearch() throws Exception {
        HomeActivity home = homeWithTwoCities();
        // A WeatherEvent of type 1 on the app's bus; idling delivers it, and the dialog it brings
        // up offers an enter-address button that starts QueryCityActivity for a result with
        // request code 1000.
        BusProvider.getInstance(context).getBus().post(new WeatherEvent().setType(1));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter_address).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(QueryCityActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(1000, search.requestCode);
    }

    /**
     * Answers three permission requests in turn, each pass idling first so Home can make its next
     * request and then replying to the latest one. Granting also grants the permissions in the
     * application shadow and leaves every result at 0, PERMISSION_GRANTED; refusing fills them
     * with -1, PERMISSION_DENIED. If Home asks fewer than three times, a later pass answers the
     * same request again.
     */
    private void answerPermissions(HomeActivity home, boolean grant) {
        for (int step = 0; step < 3; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            if (grant) {
                shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, -1);
            }
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Home's loading view bobs for 50 minutes and its share tip swings till a 5 s timer: frames run as the clock moves. */
    private HomeActivity startHome() {
        // Paused before setup, so even the activity's first frames wait for the clock.
        ShadowChoreographer.setPaused(true);
        SharedPrefs.putBoolean(context, "sp_key_index_share_guide", true);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Clearing the loading view's animation after setup keeps it from producing frames each
        // time a test idles.
        home.findViewById(R.id.loading_iv).clearAnimation();
        return home;
    }

    private HomeActivity firstRunHome() {
        // Enables the network provider before Home starts, so the first-run flow can ask it for a
        // fix.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return startHome();
    }

    @Test
    public void firstRunAgreesGrantsAndEndsInALocatedCity() throws Exception {
        HomeActivity home = firstRunHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPermissionDialog);
        // The agreement box starts ticked: this first tap clears it, so the button is refused with
        // a toast, and the second tap ticks it again.
        dialog.findViewById(R.id.iv_useragree).performClick();
        dialog.findViewById(R.id.btn).performClick();
        assertEquals(context.getString(R.string.please_agreement), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.iv_useragree).performClick();
        dialog.findViewById(R.id.btn).performClick();
        assertTrue(SharedPrefs.getBoolean(context, "key_has_agreement_splash", false));
        answerPermissions(home, true);
        // After three granted requests, the last request Home made starts with external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // A network fix that Home must turn into exactly one page titled Cape Town.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-33.8);
        fix.setLongitude(18.6);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        awaitMoving(() -> home.fragments.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Cape Town", title(home));
    }

    @Test
    public void refusedPermissionsWithoutACityEndInTheLocationDialog() throws Exception {
        // With the agreement already accepted, Home goes straight to its permission requests,
        // which are all refused.
        SharedPrefs.putBoolean(context, "key_has_agreement_splash", true);
        HomeActivity home = firstRunHome();
        answerPermissions(home, false);
        // no city: locating again and again until its timeout, without reloading in a loop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Home ends on a dialog with a retry button and has built no pages.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry) != null);
        assertTrue(home.fragments.isEmpty());
    }
}
