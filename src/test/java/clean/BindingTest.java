/*
 * Robolectric tests that inflate real layouts and check that each generated binding class holds
 * the same view objects that findViewById returns for each id, with the root as rootLayout.
 */
package clean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.zero.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inflating with no parent returns the layout's own root view.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(app).inflate(layout, null);
    }

    @Test
    public void weatherBindingHoldsTheDetailLayoutsViews() {
        View root = inflate(R.layout.activity_weather_detail);
        WeatherBinding binding = new WeatherBinding(null, root);
        // The binding keeps the inflated root object itself.
        assertSame(root, binding.rootLayout);
        assertSame(root.findViewById(R.id.weather_temp), binding.weatherTemp);
        assertSame(root.findViewById(R.id.weather_temp_unit_up), binding.weatherTempUnitUp);
        assertSame(root.findViewById(R.id.weather_temp_unit_down), binding.weatherTempUnitDown);
        assertSame(root.findViewById(R.id.weather_code), binding.weatherCode);
        assertSame(root.findViewById(R.id.weather_location), binding.weatherLocation);
        assertSame(root.findViewById(R.id.date_tv), binding.dateTv);
        assertSame(root.findViewById(R.id.weather_detail_exit_btn), binding.weatherDetailExitBtn);
        // A binding pass is pending right after construction. Idling the main looper runs the work
        // posted to it, after which nothing is pending.
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
    }

    @Test
    public void helloBindingHoldsItsLabel() {
        View root = inflate(R.layout.hello);
        HelloBinding binding = new HelloBinding(null, root);
        assertSame(root, binding.rootLayout);
        assertSame(root.findViewById(R.id.hello_label), binding.helloLabel);
    }
}
