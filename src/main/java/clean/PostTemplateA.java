/*
 * Fills a shareable post card with the selected city's weather: condition text and icon, current
 * temperature and unit, update date, and a country and town line. The constructor only sets the
 * layout resource. bindViews must have looked up the views before refresh runs, because refresh
 * writes to them directly. When no city is selected nothing changes, and parts whose data is
 * missing keep their earlier text.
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

public class PostTemplateA extends BasePostTemplate {

    ImageView statusIcon;
    TextView summaryText;
    TextView shareTempValue;
    TextView shareTempUnit;
    TextView adminInfo;
    TextView shareDate;

    public PostTemplateA() {
        layoutRes = R.layout.a_post_item;
    }

    @Override
    public void bindViews(View rootView) {
        statusIcon = rootView.findViewById(R.id.weather_status);
        summaryText = rootView.findViewById(R.id.weather_summary);
        shareTempValue = rootView.findViewById(R.id.weather_share_temperature_value);
        shareTempUnit = rootView.findViewById(R.id.weather_share_temperature_unit);
        adminInfo = rootView.findViewById(R.id.admin_info);
        shareDate = rootView.findViewById(R.id.weather_share_date);
    }

    @Override
    public void refresh() {
        WeatherModel model = WeatherManager.CityStore.getSelectedCity();
        if (model != null) {
            // These two calls run even when the model holds no weather, so WeatherUtils receives
            // whatever getWeather returns, null included.
            summaryText.setText(WeatherUtils.getConditionText(AppContextHolder.getContext(), model.getWeather()));
            statusIcon.setImageResource(WeatherIconResolver.getIconResource(AppContextHolder.getContext(), AppContextHolder.getContext().getResources(), WeatherUtils.getConditionCode(model.getWeather())));
            WeatherInfo info = model.getWeather();
            if (info != null) {
                // Concatenating with "" turns the formatted temperature into text whatever type
                // formatTemperature returns.
                shareTempValue.setText(
                        "" + TemperatureFormatter.formatTemperature(AppContextHolder.getContext(), info.getCurrent().getTemperature()));
                shareTempUnit.setText(TemperatureFormatter.getUnitSymbol(AppContextHolder.getContext(), false));
                shareDate.setText(toDisplayText(WeatherUtils.formatMonthDay(info.getUpdateTime())));
            }
            CityLocation location = model.getCity();
            if (location != null) {
                // For country "X" and town "Y" the line reads "X . Y".
                adminInfo.setText(location.getCountry() + " . " + location.getTown());
            }
        }
    }
}
