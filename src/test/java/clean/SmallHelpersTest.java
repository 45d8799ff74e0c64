/*
 * Covers several small helpers with one case each: the refresh wait that RefreshPolicy chooses
 * online and offline, the permission flags written into a Bundle, relative URL resolution, whether
 * a Bezier interpolator gives repeatable values, and construction by reflection. Robolectric
 * shadows supply the network state, the granted permissions and the app-op mode, so each case sets
 * only what it needs.
 */
package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {
    /**
     * One minute in milliseconds, so the cases below read in minutes.
     */
    private static final long MIN = 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final RefreshPolicy policy = new RefreshPolicy();

    @Test
    public void onlineTheStageAndCountPickTheWait() {
        // With the first argument read in minutes, at stage 0 a count of 1 is refused at 4 and
        // passes at 6, a count of 2 is refused at 14 and passes at 16, and a count of 3 is still
        // refused at 119. At stages 1 and 2, 6 minutes is already enough.
        assertTrue(policy.shouldUpdate(0, 0, 0));
        assertFalse(policy.shouldUpdate(4 * MIN, 0, 1));
        assertTrue(policy.shouldUpdate(6 * MIN, 0, 1));
        assertFalse(policy.shouldUpdate(14 * MIN, 0, 2));
        assertTrue(policy.shouldUpdate(16 * MIN, 0, 2));
        assertTrue(policy.shouldUpdate(6 * MIN, 1, 2));
        assertFalse(policy.shouldUpdate(119 * MIN, 0, 3));
        assertTrue(policy.shouldUpdate(6 * MIN, 2, 3));
        // A negative first argument passes where 119 minutes did not, so any value below zero
        // counts as due.
        assertTrue(policy.shouldUpdate(-1, 0, 3));
    }

    @Test
    public void offlineEveryStageWaitsTwoHoursOrFiveMinutes() {
        // A null active network makes the device read as offline for the policy.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, stage 0 is refused at zero and passes at 121 minutes, while stage 1 with count
        // 1 still passes after 6 minutes.
        assertFalse(policy.shouldUpdate(0, 0, 0));
        assertTrue(policy.shouldUpdate(121 * MIN, 0, 0));
        assertFalse(policy.shouldUpdate(4 * MIN, 1, 1));
        assertTrue(policy.shouldUpdate(6 * MIN, 1, 1));
    }

    @Test
    public void permissionStatesAreOneOrZeroPerPermissionAndSetting() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        app.getSharedPreferences("smart_locker", 0).edit().putBoolean("enabled", true).commit();
        Bundle bundle = new Bundle();
        PermissionStateHelper.putPermissionStates(app, bundle);
        // Each key is the permission or setting name plus "_s", with "1" for granted or on and "0"
        // otherwise. READ_PHONE_STATE was never granted, so its value is "0".
        assertEquals("1", bundle.getString(Manifest.permission.PACKAGE_USAGE_STATS + "_s"));
        assertEquals("1", bundle.getString(Manifest.permission.ACCESS_FINE_LOCATION + "_s"));
        assertEquals("0", bundle.getString(Manifest.permission.READ_PHONE_STATE + "_s"));
        assertEquals("1", bundle.getString("com.vivo.systemui.statusbar.notification_s"));
        // The enabled flag written to the smart_locker file above is what turns this entry to "1".
        assertEquals("1", bundle.getString("smart_locker_s"));
    }

    @Test
    public void aRelativeUrlResolvesUnderABareHostWithOrWithoutScheme() {
        assertEquals("http://a.com/x.png", UrlUtils.resolveUrl("http://a.com/", "x.png"));
        assertEquals("http://a.com/x.png", UrlUtils.resolveUrl("a.com", "/x.png"));
    }

    @Test
    public void aBezierCurveRunAgainFromTheStartGivesTheSameValues() {
        BezierInterpolator curve = new BezierInterpolator(0.85f, 1.6f, 1.0f, 1.28f);
        float first = curve.getInterpolation(0.1f);
        // A call at another point in between must leave nothing behind that changes the value
        // computed at 0.1.
        curve.getInterpolation(0.5f);
        assertEquals(first, curve.getInterpolation(0.1f), 0f);
    }

    @Test
    public void reflectionMakesInstancesOrGivesNull() {
        assertTrue(ReflectionUtils.<Object>newInstance(ArrayList.class) instanceof ArrayList);
        // Integer has no no-argument constructor, so the helper gives null here rather than
        // throwing.
        assertNull(ReflectionUtils.newInstance(Integer.class));
    }
}
