/*
 * Post card layout that shows only the selected city's current temperature. refresh writes it into
 * the view found by bindViews and leaves the old text when no city is selected or the city has no
 * weather.
 */
package clean;

import android.view.View;
import android.widget.TextView;

import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.ui.WeatherModel;
import com.zero.weather.R;

public class PostTemplateC extends BasePostTemplate {

    TextView shareTempValue;

    public PostTemplateC() {
        layoutRes = R.layout.c_post_item;
    }

    @Override
    public void bindViews(View rootView) {
        shareTempValue = rootView.findViewById(R.id.weather_share_temperature_value);
    }

    @Override
    public void refresh() {
        WeatherModel model = WeatherManager.CityStore.getSelectedCity();
        if (model != null) {
            WeatherInfo info = model.getWeather();
            if (info != null) {
                shareTempValue.setText(
                        "" + TemperatureFormatter.formatTemperature(AppContextHolder.getContext(), info.getCurrent().getTemperature()));
            }
        }
    }
}
