/*
 * Checks three preference helpers by writing values through each and reading them back, both
 * through the helper and straight from the SharedPreferences file the helper is expected to use.
 * Robolectric gives each test a fresh application, so no value carries over from one test to the
 * next.
 */
package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taldario.lock.weather.other.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefsUtilReadsBackEachType() {
        PrefsUtil.saveBoolean(context, "b", true);
        PrefsUtil.saveInt(context, "i", 7);
        // 1L << 40 is above Integer.MAX_VALUE, so this round trip fails if the long is ever kept
        // as an int.
        PrefsUtil.saveLong(context, "l", 1L << 40);
        PrefsUtil.saveDouble(context, "d", 2.5);
        assertTrue(PrefsUtil.getBoolean(context, "b", false));
        assertEquals(7, PrefsUtil.getInt(context, "i", 0));
        assertEquals(1L << 40, PrefsUtil.getLong(context, "l", 0));
        assertEquals(2.5, PrefsUtil.getDouble(context, "d", 0), 0);
        // A key never written gives back the default passed in, here -1 read as -1.0.
        assertEquals(-1.0, PrefsUtil.getDouble(context, "absent", -1), 0);
        // every value lands in the one "weather_sp" file
        assertEquals(7, PrefsHelper.getPrefs(context, "weather_sp").getInt("i", 0));
    }

    @Test
    public void sharedPrefsReadsWhatItWroteInModCharg() {
        SharedPrefs.putString(context, "s", "x");
        SharedPrefs.putInt(context, "n", 3);
        SharedPrefs.putBoolean(context, "f", true);
        assertEquals("x", SharedPrefs.getString(context, "s", null));
        assertEquals(3, SharedPrefs.getInt(context, "n", 0));
        assertTrue(SharedPrefs.getBoolean(context, "f", false));
        // Reading the raw mod_charg file checks where SharedPrefs writes, not only that it can
        // read its own values.
        assertEquals("x", context.getSharedPreferences("mod_charg", Context.MODE_PRIVATE).getString("s", null));
        SharedPrefs.remove(context, "s");
        assertFalse(SharedPrefs.contains(context, "s"));
        assertNull(SharedPrefs.getPrefs(null));
    }

    @Test
    public void prefsHelperNamesNestedClassesWithDots() {
        // A "$" in the name passed in becomes "." in the file name, so the value written for
        // "Outer$Inner" is found in Outer.Inner.
        PrefsHelper.getEditor(context, "Outer$Inner").putInt("k", 5).commit();
        assertEquals(5, context.getSharedPreferences("Outer.Inner", Context.MODE_PRIVATE).getInt("k", 0));
    }
}
