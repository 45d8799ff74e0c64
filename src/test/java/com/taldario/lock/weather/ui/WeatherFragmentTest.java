/*
 * Builds city pages in a pager the way the home screen does and checks what they show and do.
 * setUp reaches the private properties of the config instance by reflection, so a test can repoint
 * the weather hosts in place, and tearDown restores them. Cities are saved first, with or without
 * fetched weather, then showPages creates one fragment per city, and assertions read back through
 * WeatherManager.CityStore and WidgetSettings. WeatherEvents posted while a test runs are
 * collected in order so a step can be checked after clearing the list.
 */
package com.taldario.lock.weather.ui;

import static com.taldario.lock.weather.WeatherTestSupport.await;
import static com.taldario.lock.weather.WeatherTestSupport.city;
import static com.taldario.lock.weather.WeatherTestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.WeatherTestSupport;
import com.taldario.lock.weather.feedui.MxxPagerTitleStrip;
import com.taldario.lock.weather.feedui.MxxViewPager;
import com.taldario.lock.weather.other.PropertyStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import clean.TemperatureFormatter;
import clean.WeatherEvent;
import clean.WeatherUtils;
import clean.WidgetSettings;
import weatherserver.WeatherServer;

/**
 * A city's page in the home pager: cached weather shown, pull to refresh against the server
 * stand-in (and with it stopped), the calls the home screen makes, the feed's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every WeatherEvent posted while this instance is registered, in arrival order; tests clear
     * it just before the step they check.
     */
    private final List<WeatherEvent> events = new ArrayList<>();
    /**
     * The live Properties object inside the config, not a copy, so setting a host here changes
     * where the app sends requests; savedHosts is the clone put back afterwards.
     */
    private Properties hosts;
    private Properties savedHosts;
    private MxxViewPager pager;

    @Subscribe
    public void onEvent(WeatherEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.setUp();
        java.lang.reflect.Field field = PropertyStore.class.getDeclaredField("properties");
        field.setAccessible(true);
        hosts = (Properties) field.get(com.taldario.lock.weather.WeatherConfig.getInstance(context));
        savedHosts = (Properties) hosts.clone();
        // currentIndex is static and shared by all pages, so it is reset to keep a page selected
        // in an earlier test from carrying over.
        WeatherFragment.currentIndex = 0;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Restored in place with clear and putAll because the config still refers to this same
        // object.
        hosts.clear();
        hosts.putAll(savedHosts);
    }

    /** Stores the city, with its weather fetched when cached is set. */
    private CityLocation save(String id, String name, boolean cached) throws Exception {
        CityLocation city = city(id, name);
        if (cached) {
            // With cached set, the city is fetched through the support load call and the city from
            // the returned info replaces the bare one, so the saved city carries its weather.
            city = load(new WeatherManager.WeatherRequest(city, "test")).info.getCity();
        }
        WidgetSettings.saveCity(context, city);
        return city;
    }

    /** The home pager as HomeActivity builds it: one page per city, the first one to refresh. */
    private List<WeatherFragment> showPages(CityLocation... cities) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<WeatherFragment> pages = new ArrayList<>();
        for (int i = 0; i < cities.length; i++) {
            WeatherFragment page = new WeatherFragment();
            Bundle args = new Bundle();
            args.putInt("fragment_index", i);
            // Only the first page is told to refresh on creation, as on the home screen.
            args.putBoolean("fragment_need_refresh", i == 0);
            args.putString("input_city_id", cities[i].getId());
            page.setArguments(args);
            pages.add(page);
        }
        pager = new MxxViewPager(activity);
        pager.setId(View.generateViewId());
        MxxPagerTitleStrip strip = new MxxPagerTitleStrip(activity);
        pager.addView(strip, new MxxViewPager.LayoutParams());
        activity.setContentView(pager);
        pager.setAdapter(new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getCityName();
            }
        });
        // A limit of 10 keeps every page's fragment created, since tests use at most two, so a
        // later page builds its views and fetches without being swiped to.
        pager.setOffscreenPageLimit(10);
        pager.setOnPageChangeListener(new MxxViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Mirrors home: the shared index is updated before the page is told it is
                // selected.
                WeatherFragment.currentIndex = position;
                pages.get(position).selectPage(position);
            }
        });
        // Idling commits the fragment transactions so each page has a view before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return pages;
    }

    private static String text(WeatherFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static WeatherInfo shown(WeatherFragment page) {
        // Looks the weather up by the page's cityId in the city store, so expected values come
        // from the same data the page draws.
        return WeatherManager.CityStore.findCityWeather(page.cityId, page.getContext()).getWeatherInfo();
    }

    @Test
    public void showsTheCachedCityAndFetchesAPageWithoutWeather() throws Exception {
        CityLocation tokyo = save("104", "Tokyo", true);
        CityLocation lima = save("108", "Lima", false);
        final List<WeatherFragment> pages = showPages(tokyo, lima);

        WeatherFragment page = pages.get(0);
        WeatherInfo info = shown(page);
        assertEquals("Tokyo", page.getCityName());
        assertEquals(TemperatureFormatter.formatTemperature(context, info.getCurrent().getTemperature()),
                text(page, R.id.weather_temp));
        assertEquals("Tomorrow", text(page, R.id.tomorrow_tv));
        // low (in grey) ~ high
        WeatherInfo.Daily tomorrow = info.getDailyForecasts().get(1);
        assertEquals(tomorrow.getLowTemp() + "°~" + tomorrow.getHighTemp() + "°", text(page, R.id.tomorrow_temperature));
        assertEquals(info.getAtmosphere().getHumidity() + "%", text(page, R.id.tv_humidity_number));
        assertEquals(info.getCurrent().getUvDescription(), text(page, R.id.tv_ultraviolet_rays));
        assertEquals(View.GONE, page.getView().findViewById(R.id.weather_ad_top_layout).getVisibility());

        // the page with nothing cached fetched its city at once
        await(() -> !text(pages.get(1), R.id.weather_temp).isEmpty());
        assertNotNull(WidgetSettings.loadWeather(context, lima));
    }

    @Test
    public void pullToRefreshRedrawsAlertsAndFailsWithTheServerStopped() throws Exception {
        // nothing cached: the page's first refresh brings the server's warning for this city, and posts it
        CityLocation mumbai = save("107", "Mumbai", false);
        WeatherFragment page = showPages(mumbai).get(0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first refresh posts a notification with id 1116; the page is then selected and
        // events cleared so only the pull's events are counted.
        await(() -> shadowOf(manager).getNotification(1116) != null);
        page.selectPage(0);
        events.clear();

        final SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        await(() -> !events.isEmpty());
        // The first event after a pull has type 3 and carries the page's current icon code.
        assertEquals(3, events.get(0).type);
        assertEquals(shown(page).getCurrent().getIconCode(), events.get(0).conditionCode);
        // A second and a half of looper time lets the refresh finish, the spinner stop and the
        // success toast show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(swipe.isRefreshing());
        assertEquals("Weather updated", ShadowToast.getTextOfLatestToast());
        // the page's model has the new update time, so selecting the page fetches nothing more
        assertFalse(WeatherUtils.isWeatherExpired(context, WeatherManager.CityStore.getSelectedCity()));

        // the server stopped: a failure toast, and the cached weather stays on the page
        HttpServerHolder.pointAtStoppedServer(hosts);
        String temperature = text(page, R.id.weather_temp);
        ShadowToast.reset();
        pull(swipe);
        // Each poll advances the looper 100 ms, since the failure reaches the page through it;
        // idleFor returns true only so it can sit inside the condition.
        await(() -> idleFor(100) && ShadowToast.shownToastCount() > 0);
        assertEquals(context.getString(R.string.invite_friend_enable_server_fail_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(temperature, text(page, R.id.weather_temp));
    }

    private static boolean idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) shows the spinner without calling the listener, so the private
        // mListener is read and called directly, as if a pull had ended.
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
    }

    static class HttpServerHolder {
        static void pointAtStoppedServer(Properties hosts) throws Exception {
            // Port 0 takes any free port; stopping the server at once leaves both hosts pointing
            // at a port with nothing listening, so every request fails.
            com.sun.net.httpserver.HttpServer server = WeatherServer.start(0);
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            server.stop(0);
            hosts.setProperty("weather.auge.host1", url);
            hosts.setProperty("weather.auge.host2", url);
        }
    }

    @Test
    public void pageChangeSelectsTheCityForHome() throws Exception {
        CityLocation tokyo = save("104", "Tokyo", true);
        CityLocation london = save("101", "London", true);
        List<WeatherFragment> pages = showPages(tokyo, london);
        events.clear();

        // Jumps without smooth scrolling; idling delivers the page change to the listener.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, WeatherFragment.currentIndex);
        // Selecting the page makes its city the stored selection and posts an event with its icon
        // code.
        assertEquals("101", WidgetSettings.getCityId(context));
        assertEquals("London", pages.get(1).getCityName());
        assertEquals(shown(pages.get(1)).getCurrent().getIconCode(), events.get(0).conditionCode);
        // the ads of the page: the stand-in has no fill, so the slots stay hidden
        pages.get(1).loadAds();
        pages.get(1).refreshCards();
        pages.get(1).showReminder();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pages.get(1).getView().findViewById(R.id.weather_ad_list_layout).getVisibility());
    }

    @Test
    public void feedLoadsTheDecoratedUrlAndShowsOnceLoaded() throws Exception {
        // A fixed ANDROID_ID gives the feed address known device input; only the length of each
        // derived parameter is checked, not its content.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        WeatherFragment page = showPages(save("104", "Tokyo", true)).get(0);
        android.webkit.WebView feed = page.getView().findViewById(R.id.feed_web_view);

        Uri url = Uri.parse(shadowOf(feed).getLastLoadedUrl());
        assertEquals("cpu.baidu.com", url.getHost());
        assertEquals("CHANNEL_ID", url.getQueryParameter("scid"));
        for (String name : new String[]{"im", "imMd5", "aid"}) {
            assertTrue(name, url.getQueryParameter(name).length() > 100);
        }
        View feedRoot = page.getView().findViewById(R.id.feed_viewroot);
        // The web view stays hidden until onPageFinished, after which both it and the feed root
        // are shown.
        assertEquals(View.GONE, feed.getVisibility());
        shadowOf(feed).getWebViewClient().onPageFinished(feed, url.toString());
        assertEquals(View.VISIBLE, feedRoot.getVisibility());
        assertEquals(View.VISIBLE, feed.getVisibility());
    }
}
