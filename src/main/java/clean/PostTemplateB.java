/*
 * Fills the second post card layout with the selected city's condition text, icon and current
 * temperature, plus one line that joins the admin area with the update date. As in the other
 * templates, the constructor picks the layout and bindViews must run before refresh, which writes
 * to the looked-up views. Nothing changes when no city is selected.
 */
package clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.ui.WeatherModel;
import com.zero.weather.R;

public class PostTemplateB extends BasePostTemplate {

    ImageView statusIcon;
    TextView summaryText;
    TextView shareTempValue;
    TextView shareTempUnit;
    TextView adminDate;

    public PostTemplateB() {
        layoutRes = R.layout.b_post_item;
    }

    @Override
    public void bindViews(View rootView) {
        statusIcon = rootView.findViewById(R.id.weather_status);
        summaryText = rootView.findViewById(R.id.weather_summary);
        shareTempValue = rootView.findViewById(R.id.weather_share_temperature_value);
        shareTempUnit = rootView.findViewById(R.id.weather_share_temperature_unit);
        adminDate = rootView.findViewById(R.id.admin_date_tv);
    }

    @Override
    public void refresh() {
        WeatherModel model = WeatherManager.CityStore.getSelectedCity();
        if (model != null) {
            summaryText.setText(WeatherUtils.getConditionText(AppContextHolder.getContext(), model.getWeather()));
            statusIcon.setImageResource(WeatherIconResolver.getIconResource(AppContextHolder.getContext(),
                    AppContextHolder.getContext().getResources(),
                    WeatherUtils.getConditionCode(model.getWeather())));
            WeatherInfo info = model.getWeather();
            if (info != null) {
                shareTempValue.setText(
                        "" + TemperatureFormatter.formatTemperature(AppContextHolder.getContext(), info.getCurrent().getTemperature()));
                shareTempUnit.setText(TemperatureFormatter.getUnitSymbol(AppContextHolder.getContext(), false));
            }
            CityLocation location = model.getCity();
            // This line needs both the city and the weather, since it joins the admin name with
            // the update date; for admin "Z" it reads "Z / " followed by the display text of the
            // month and day.
            if (location != null && info != null) {
                adminDate.setText(location.getAdmin() + " / " + toDisplayText(WeatherUtils.formatMonthDay(info.getUpdateTime())));
            }
        }
    }
}
