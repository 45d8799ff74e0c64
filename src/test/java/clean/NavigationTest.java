/*
 * Robolectric tests for the app's intent helpers. The intent factory must name the splash and home
 * classes in this package. The navigator must start activities in a new task with the right source
 * extra, and must start nothing when given a null argument.
 */
package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void intentFactoryNamesSplashAndHomeOfThisApp() {
        Intent splash = AppIntentFactory.splashIntent();
        Intent home = AppIntentFactory.homeIntent();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(pkg, splash.getComponent().getPackageName());
        assertEquals("com.zero.weather.biz.splash.SplashActivity", splash.getComponent().getClassName());
        assertEquals(pkg, home.getComponent().getPackageName());
        assertEquals("com.zero.weather.biz.home.HomeActivity", home.getComponent().getClassName());
    }

    @Test
    public void navigatorStartsInANewTaskWithTheSourceExtra() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityNavigator navigator = new DefaultActivityNavigator();

        navigator.startWithSourceOne(app, Activity.class);
        // getNextStartedActivity removes the intent it returns, so each start is checked before
        // the next one.
        Intent one = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), one.getComponent().getClassName());
        assertEquals(1, one.getIntExtra("extra_from", -1));
        // Masking keeps other flags out of the check. NEW_TASK is required when an activity is
        // started from an application context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, one.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        navigator.startWithSourceZero(app, Activity.class);
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("extra_from", -1));

        navigator.startPlain(app, Activity.class);
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("extra_from"));

        navigator.startPlain(null, Activity.class);
        navigator.startPlain(app, null);
        // Neither null call started anything, so the queue is empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
