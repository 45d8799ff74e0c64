/*
 * Checks that starting the application fills its static context holders with the same instance.
 * That means ZeroWeatherApplication.sContext and AppContext.context, and the WeatherEnv context,
 * whose config locale must be the very default Locale object.
 */
package com.zero.weather;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.common.weather.WeatherEnv;
import com.dranetix.config.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZeroWeatherApplicationTest {

    @Test
    public void startSetsTheApplicationContextHolders() {
        // Robolectric creates the application class named in the manifest, which is why this cast
        // is expected to succeed.
        ZeroWeatherApplication app = (ZeroWeatherApplication) RuntimeEnvironment.getApplication();
        assertSame(app, ZeroWeatherApplication.sContext);
        assertSame(app, AppContext.context);
        // The second weather stack gets the app and its Environment.
        assertSame(app, WeatherEnv.getContext());
        // assertSame demands the identical Locale instance, not merely an equal one.
        assertSame(java.util.Locale.getDefault(), WeatherEnv.getConfig().getLocale());
    }
}
