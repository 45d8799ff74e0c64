/*
 * Footer row that shows which provider supplied the weather and opens that provider's page when
 * its icon is tapped. bind stores the item's data and city and picks the icon from getShowSource.
 * It also records the type that onClick later uses to choose the link. A tap before any successful
 * bind therefore uses type 0 and the fallback link.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.weather.City;
import com.common.weather.R;
import com.common.weather.WeatherData;

import java.util.Locale;

public class WeatherSourceViewHolder extends WeatherDetailViewHolder implements View.OnClickListener {

    private ImageView sourceIcon;

    private Context context;

    private WeatherData weatherData;
    private City location;

    private int sourceType;

    public WeatherSourceViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.weather_detail_bottom_view, parent, false));
        this.context = context;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        sourceIcon = (ImageView) itemView.findViewById(R.id.iv_source_icon);
        sourceIcon.setOnClickListener(this);
    }

    @Override
    public void bind(WeatherDetailItem weatherDetailItem) {
        // Incomplete items return early, so the holder keeps the data, city and icon from its
        // previous bind.
        if (weatherDetailItem == null || weatherDetailItem.weatherData == null
                || weatherDetailItem.location == null) {
            return;
        }
        this.weatherData = weatherDetailItem.weatherData;
        this.location = weatherDetailItem.location;
        updateSourceIcon();
    }

    private void updateSourceIcon() {
        sourceType = weatherData == null ? 0 : weatherData.getShowSource();
        // Source type 1 gets its own icon. Every other value, including 0 for missing data, gets
        // the default icon.
        switch (sourceType) {
            case 1:
                sourceIcon.setImageResource(R.drawable.theweatherchannel);
                break;
            default:
                sourceIcon.setImageResource(R.drawable.yahoo);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_source_icon) {
            String link;
            if (sourceType == 1) {
                String lat = "";
                String lon = "";
                // A latitude or longitude equal to 360 leaves both coordinates empty in the link.
                if (location != null && location.getLat() != 360 && location.getLon() != 360) {
                    lat = location.getLat() + "";
                    lon = location.getLon() + "";
                }
                Locale def = Locale.getDefault();
                // Language and country joined by an underscore, for example en_US.
                String locale = (def.getLanguage() + "_" + def.getCountry());
                int tempType = TemperatureFormatter.getTemperatureUnit(context.getApplicationContext());
                // Unit 1 maps to "c"; any other unit maps to "f".
                String temp = tempType == 1 ? "c" : "f";
                link = String.format(Locale.US,
                        "https://weather.com/wx/today/?lat=%s&lon=%s&locale=%s&par=PARTNER_ID&temp=%s", lat, lon, locale, temp);
            } else {
                // Other sources use the summary string as the link when it is non-empty, and a
                // fixed home page address otherwise.
                link = weatherData != null && !TextUtils.isEmpty(weatherData.getSummary())
                        ? weatherData.getSummary() : "https://www.yahoo.com/?ilc=401";
            }
            WeatherUtils.openUrl(context, link);
        }
    }
}
