/*
 * A poster template that shows the selected city's current weather. bindViews looks up the views
 * in the inflated stable_poster layout, and refresh fills them from WeatherManager's selected
 * city. bindViews has to run before refresh, because refresh writes straight to the fields that
 * bindViews sets.
 */
package clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.ui.WeatherModel;
import com.zero.weather.R;

import lombok.val;

public class StablePosterCard extends BasePostTemplate {

    TextView summaryText;
    TextView temperatureUnit;
    TextView temperatureValue;
    ImageView statusIcon;
    TextView dateText;
    TextView adminInfo;

    public StablePosterCard() {
        layoutRes = R.layout.stable_poster;
    }

    @Override
    public void bindViews(View root) {
        statusIcon = root.findViewById(R.id.weather_status);
        summaryText = root.findViewById(R.id.weather_summary);
        temperatureValue = root.findViewById(R.id.weather_share_temperature_value);
        temperatureUnit = root.findViewById(R.id.weather_share_temperature_unit);
        adminInfo = root.findViewById(R.id.admin_info);
        dateText = root.findViewById(R.id.weather_share_date);
    }

    @Override
    public void refresh() {
        // When no city is selected nothing changes, so the views keep whatever they showed before.
        WeatherModel model = WeatherManager.CityStore.getSelectedCity();
        if(model != null){
            val app = AppContextHolder.getContext();
            val resource = app.getResources();
            // The condition text and icon are set from model.getWeather() before its null check
            // below, so these helpers receive null when there is no weather data.
            summaryText.setText(WeatherUtils.getConditionText(app , model.getWeather()));
            val conditionRes = WeatherIconResolver.getIconResource(app ,resource ,WeatherUtils.getConditionCode(model.getWeather()));
            statusIcon.setImageResource(conditionRes);
            val info = model.getWeather();
            if(info != null){
                temperatureValue.setText(TemperatureFormatter.formatTemperature(AppContextHolder.getContext(), info.getCurrent().getTemperature()));
                temperatureUnit.setText(TemperatureFormatter.getUnitSymbol(AppContextHolder.getContext(), false));
                // The date comes from the weather update time, not the current time.
                dateText.setText(toDisplayText(WeatherUtils.formatMonthDay(info.getUpdateTime())));
            }
            CityLocation location = model.getLocation();
            if(location != null){
                // Shown as the country, then " . ", then the town, so country "A" and town "B"
                // give "A . B".
                adminInfo.setText(location.getCountry() + " . " + location.getTown());
            }
        }
    }
}
