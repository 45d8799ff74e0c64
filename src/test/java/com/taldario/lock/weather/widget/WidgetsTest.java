/*
 * Robolectric tests of the four home-screen weather widget sizes, from placement and periodic
 * updates through the refresh button, theme configuration and removal. A custom AppWidgetManager
 * shadow records the last RemoteViews each provider pushed. The helpers inflate those views into a
 * real View tree so that text and drawable resource ids can be compared. Drawing is done by
 * RefreshAnimationService, which the tests start by hand from the last start intent queued on the
 * application. Weather comes from the local server set up in WeatherTestSupport.setUp, and the
 * refresh redraw needs the looper clock advanced.
 */
package com.taldario.lock.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.taldario.lock.weather.WeatherTestSupport.city;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.WeatherTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import clean.CityWeatherSaver;
import clean.WeatherIconMapper;
import clean.WeatherUtils;
import clean.WidgetSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ShadowWidgetHost.class)
public class WidgetsTest {

    /** The host side of updateAppWidget(ComponentName, views): keeps the provider's latest views. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        /**
         * Static so that the shadow instance and the tests read the same map; it is keyed by
         * provider class name, so each update replaces that provider's earlier views.
         */
        static final Map<String, RemoteViews> drawn = new HashMap<>();

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The whole-provider update is recorded rather than applied, which is what lets
            // shown() inflate the views later.
            drawn.put(provider.getClassName(), views);
        }
    }

    private Application app;
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Lets the main looper's clock run on, for the success redraw held back 1.5 s. */
    private static boolean stoppedAfterIdling(RefreshAnimationService service) {
        // Each call moves the fake clock only 100 ms, so the await loop has to call this about
        // fifteen times to pass the 1.5 s delay before the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(service).isStoppedBySelf();
    }

    /** The user's city: stored, current and selected, as the city list leaves it. */
    private void selectCity(String id, String name) {
        // The city is written to the widget store and also made current and persisted in the city
        // store; clearing the selected city leaves the current one as the city the widget shows.
        WidgetSettings.saveCity(app, city(id, name));
        WeatherManager.CityStore.setCurrentCityName(id);
        WeatherManager.CityStore.persistCityName(id);
        WeatherManager.CityStore.setSelectedCity(null);
    }

    /** What the host shows for the provider: its latest views applied. */
    private View shown(Class<?> provider) {
        // Applying into a detached FrameLayout inflates the RemoteViews into real views, so their
        // text and images can be queried as the host would show them.
        return ShadowWidgetHost.drawn.get(provider.getName()).apply(app, new FrameLayout(app));
    }

    private String text(Class<?> provider, int viewId) {
        return ((TextView) shown(provider).findViewById(viewId)).getText().toString();
    }

    private int icon(Class<?> provider, int viewId) {
        ImageView img = shown(provider).findViewById(viewId);
        // Drawables are compared by the resource id they were created from, because RemoteViews
        // only carry the resource id.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** Runs the service for the latest start that the code under test asked for, as the system would. */
    private RefreshAnimationService runStartedService() {
        // Drains the started-service queue and keeps only the last intent, so earlier starts are
        // dropped. If nothing was started, start stays null and the next line throws a
        // NullPointerException.
        Intent start = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            start = next;
        }
        assertEquals(RefreshAnimationService.class.getName(), start.getComponent().getClassName());
        // buildService().create() does not deliver the intent, so onStartCommand is called by hand
        // with flags 0 and start id 1.
        RefreshAnimationService service = Robolectric.buildService(RefreshAnimationService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        return service;
    }

    private int refreshIcon(Class<?> provider) {
        return icon(provider, R.id.refresh_img);
    }

    private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        // The shadow creates a widget instance with the given layout, and the
        // AppWidgetProviderInfo ties the id to its provider component.
        int id = host.createWidget(provider, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        host.putWidgetInfo(id, info);
        return id;
    }

    private Activity configure(int widgetId, int themeView) {
        // Starts the configure activity for one widget id, taps a theme option and then apply, and
        // returns the activity so the caller can read its result.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<AppWidgetConfigure> c = Robolectric.buildActivity(AppWidgetConfigure.class, intent).setup();
        Activity a = c.get();
        a.findViewById(themeView).performClick();
        a.findViewById(R.id.apply).performClick();
        return a;
    }

    @Test
    public void widgetsShowTheSelectedCityAndFollowAFetch() throws Exception {
        // Indexes 0 and 1 are the 4x1 and 5x1 sizes, and 2 and 3 are the 4x2 and 5x2 sizes; the
        // parallel ids array and later loops depend on this order.
        Class<?>[] providers = {MiddleWeatherWidget4x1Provider.class, MiddleWeatherWidgetProvider.class,
                LargeWeatherWidget4x2Provider.class, LargeWeatherWidgetProvider.class};
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            // For example, i = 1 places MiddleWeatherWidgetProvider with the 4x1 layout, and i = 2
            // places LargeWeatherWidget4x2Provider with the 4x2 layout.
            ids[i] = place((Class<? extends AppWidgetProvider>) providers[i], i < 2 ? R.layout.weather_widget_4x1_layout : R.layout.weather_widget_4x2_layout);
        }
        // Two cities in turn check that the second fetch really redraws all widgets, with Tokyo
        // replacing London.
        for (String[] c : new String[][]{{"101", "London"}, {"104", "Tokyo"}}) {
            selectCity(c[0], c[1]);
            // A one-element array, because the anonymous callback can only change the contents of
            // an effectively final local.
            final boolean[] fetched = {false};
            new CityWeatherSaver(app).setListener(new CityWeatherSaver.WeatherCallback() {
                public void onSuccess() { fetched[0] = true; }
                public void onFailure() { }
            }).setCity(city(c[0], c[1]));
            WeatherTestSupport.await(() -> fetched[0]);
            // the fetch hands on to the widgets (WeatherUtils.startWidgetService)
            shadowOf(app).clearStartedServices();
            for (int i = 0; i < 4; i++) {
                // the host's periodic update of each size
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ids[i]});
                app.sendBroadcast(update.setComponent(new ComponentName(app, providers[i])));
                // The broadcast reaches the provider only when the looper runs, and the provider
                // then queues a service start.
                shadowOf(Looper.getMainLooper()).idle();
                runStartedService();
            }
            // Expected values come from the same stored weather the widgets read, so the test does
            // not depend on the server's numbers.
            WeatherInfo weather = WidgetSettings.loadWeather(app, city(c[0], c[1]));
            int code = WeatherUtils.getConditionCode(weather);
            for (Class<?> p : providers) {
                assertEquals(c[1], text(p, R.id.city_tv));
                assertEquals(weather.getCurrent().getTemperature() + "°", text(p, R.id.temp_today_tv));
                assertEquals("C", text(p, R.id.temp_unit_today));
                assertEquals(WeatherUtils.getConditionText(app, weather), text(p, R.id.weather_today_tv));
                assertEquals(WeatherIconMapper.getWeatherIconRes(code), icon(p, R.id.weather_icon_today));
            }
            // Only indexes 2 and 3, the two-row sizes, have forecast columns.
            for (int i = 2; i < 4; i++) {
                // tomorrow in the first of the three day columns
                WeatherInfo.Daily tomorrow = weather.getDailyForecasts().get(1);
                assertEquals(new SimpleDateFormat("EEE", Locale.getDefault()).format(tomorrow.getTime()), text(providers[i], R.id.week_2_tv));
                assertEquals(WeatherIconMapper.getWeatherIconRes(tomorrow.getIconCode()), icon(providers[i], R.id.weather_icon_2));
                // The temperature text is checked only for shape, such as "12°/-3°", with an
                // optional minus sign on each part.
                assertTrue(text(providers[i], R.id.temp_4_tv).matches("-?\\d+°/-?\\d+°"));
            }
        }
        // a tap opens the splash screen
        shown(providers[0]).findViewById(R.id.widget_root).performClick();
        assertEquals("com.zero.weather.biz.splash.SplashActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // removed one size after another: each flag cleared, the service stopped with the last
        for (int i = 0; i < 4; i++) {
            // Disabling each provider in turn clears its enabled flag.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, providers[i])));
            shadowOf(Looper.getMainLooper()).idle();
            // A stop is expected only at i == 3, after the last size is gone; for i = 0 to 2,
            // getNextStoppedService must stay null.
            assertEquals(i == 3, shadowOf(app).getNextStoppedService() != null);
        }
        assertFalse(WidgetSettings.is4x1WidgetEnabled(app) || WidgetSettings.is5x1WidgetEnabled(app)
                || WidgetSettings.is4x2WidgetEnabled(app) || WidgetSettings.is5x2WidgetEnabled(app));
    }

    @Test
    public void refreshButtonFetchesAnimatesThenStops() throws Exception {
        // The city is selected but no weather has been fetched, so the first draw after placement
        // leaves the city name empty.
        selectCity("108", "Lima");
        Class<?> p = MiddleWeatherWidget4x1Provider.class;
        place(MiddleWeatherWidget4x1Provider.class, R.layout.weather_widget_4x1_layout);
        runStartedService();
        assertEquals("", text(p, R.id.city_tv));

        shown(p).findViewById(R.id.refresh_btn).performClick();
        // The refresh tap starts the service, which sets refreshing while it fetches and animates.
        RefreshAnimationService service = runStartedService();
        assertTrue(service.refreshing);
        // Polling with the clock moved on lets the fetch finish and the delayed success redraw
        // run, after which the service stops itself.
        WeatherTestSupport.await(() -> stoppedAfterIdling(service));
        assertFalse(service.refreshing);
        assertEquals(app.getString(R.string.widget_refresh_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Lima", text(p, R.id.city_tv));
        // Once refreshing ends, the refresh image is set back to its first frame.
        assertEquals(R.drawable.widget_refresh_icon1, refreshIcon(p));

        // a city the server cannot serve: the failure toast, and the service stops all the same
        selectCity("999", "Nowhere");
        // The refresh again runs against the newly selected city, "999", for which the failure
        // toast is expected.
        shown(p).findViewById(R.id.refresh_btn).performClick();
        RefreshAnimationService failing = runStartedService();
        WeatherTestSupport.await(() -> stoppedAfterIdling(failing));
        assertFalse(failing.refreshing);
        assertEquals(app.getString(R.string.invite_friend_enable_server_fail_toast), ShadowToast.getTextOfLatestToast());

        // no network: the toast, no fetch
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shown(p).findViewById(R.id.refresh_btn).performClick();
        RefreshAnimationService offline = runStartedService();
        // Offline, refreshing is never set and the service stops at once, so no polling is needed.
        assertFalse(offline.refreshing);
        assertTrue(shadowOf(offline).isStoppedBySelf());
        assertEquals(app.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configureStoresTheThemeAndRedrawsTheWidgetInIt() {
        Class<?> p = LargeWeatherWidget4x2Provider.class;
        int id = place(LargeWeatherWidget4x2Provider.class, R.layout.weather_widget_4x2_layout);
        // Placement starts a draw in the default dark theme, whose refresh icon is
        // widget_refresh_icon1.
        runStartedService();
        assertEquals(R.drawable.widget_refresh_icon1, refreshIcon(p));

        Activity white = configure(id, R.id.white_layout);
        // The configure activity must return RESULT_OK with the same widget id for the host to
        // keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(white).getResultCode());
        assertEquals(id, shadowOf(white).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The white theme is stored as a false colour-theme flag under the 4x2 configure key.
        assertFalse(WidgetSettings.isColorTheme(app, "app_widget_4x2_configure"));
        // Applying a theme queues a service start, and the redraw uses the white icon set.
        runStartedService();
        assertEquals(R.drawable.widget_refresh_icon1_white, refreshIcon(p));

        configure(id, R.id.black_layout);
        runStartedService();
        assertEquals(R.drawable.widget_refresh_icon1, refreshIcon(p));
    }

    @Test
    public void configureWithoutAWidgetIdFinishesCanceled() {
        // Without EXTRA_APPWIDGET_ID the activity finishes during setup and reports
        // RESULT_CANCELED.
        Activity a = Robolectric.buildActivity(AppWidgetConfigure.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
