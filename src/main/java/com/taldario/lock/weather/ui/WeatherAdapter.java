/*
 * RecyclerView adapter over a plain list of WeatherPayload items that the caller fills with clear
 * and the add methods. Each item's code is returned as its view type. Every type inflates the same
 * weather_card_item layout into one CardHolder. Its bindItem switches on the code to fill a title
 * and a text from the payload's WeatherInfo, city and units. Temperatures go through
 * TemperatureFormatter followed by the unit symbol string.
 */
package com.taldario.lock.weather.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import clean.TemperatureFormatter;
import clean.WeatherPayload;
import clean.WeatherUtils;
import clean.WeatherViewHolder;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The weather detail cards, one payload each, its view type being the payload code: 1 the current
 * weather of the city, 2 the daily forecast, 3 the details with their units, 5 sunrise and sunset;
 * 20, 21 and 22 are the placeholders shown while there is no weather.
 */
public class WeatherAdapter extends RecyclerView.Adapter<WeatherViewHolder> {
    /**
     * Used for string resources and the formatters while binding.
     */
    private final Context context;
    private final List<WeatherPayload> items = new ArrayList<>();

    public WeatherAdapter(Context context) {
        this.context = context;
    }

    /**
     * clear and the add methods don't notify the adapter, so the caller must call a notify method
     * after changing the list.
     */
    public void clear() {
        items.clear();
    }

    public void addWeatherItem(WeatherInfo info, CityLocation city, boolean force, int type) {
        items.add(new WeatherPayload(info, city, force, type));
    }

    public void addDetailItem(WeatherInfo info, int type, String speedUnit, String distanceUnit) {
        items.add(new WeatherPayload(info, type, speedUnit, distanceUnit));
    }

    public void addPayload(WeatherPayload payload) {
        items.add(payload);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getCode();
    }

    @Override
    public WeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType isn't used: every code shares one layout and one holder class, and the
        // differences are made in bindItem.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WeatherViewHolder holder, int position) {
        holder.bindItem(items.get(position));
    }

    private class CardHolder extends WeatherViewHolder {
        private final TextView title;
        private final TextView text;

        CardHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.card_title);
            text = itemView.findViewById(R.id.card_text);
        }

        @Override
        public void bindItem(WeatherPayload payload) {
            // Codes 1, 2, 3 and 5 read info, so their payloads need a non-null WeatherInfo. Code 1
            // also needs a city.
            WeatherInfo info = payload.weatherInfo;
            switch (payload.getCode()) {
                case 1:
                    title.setText(payload.city.getName());
                    text.setText(temperature(info.getCurrent().getTemperature()) + "  "
                            + WeatherUtils.getConditionName(context, WeatherUtils.getConditionCode(info)));
                    break;
                case 2:
                    StringBuilder days = new StringBuilder();
                    for (WeatherInfo.Daily daily : info.getDailyForecasts()) {
                        // A newline goes before every day except the first. An empty forecast list
                        // leaves the text empty.
                        days.append(days.length() > 0 ? "\n" : "")
                                .append(WeatherUtils.formatWeekday(new Date(daily.getTime()))).append("  ")
                                .append(temperature(daily.getLowTemp())).append(" ~ ").append(temperature(daily.getHighTemp()))
                                .append("  ").append(WeatherUtils.getConditionName(context, daily.getIconCode()));
                    }
                    title.setText(R.string.card_forecast);
                    text.setText(days);
                    break;
                case 3:
                    title.setText(R.string.card_details);
                    // card_details_text takes five arguments in this order: humidity, wind speed,
                    // speed unit, visibility, distance unit.
                    text.setText(context.getString(R.string.card_details_text, info.getAtmosphere().getHumidity(),
                            info.getWind().getWindSpeed(), payload.speedUnit, info.getAtmosphere().getVisibility(), payload.distanceUnit));
                    break;
                case 5:
                    WeatherInfo.Astro astro = info.getAstro();
                    title.setText(R.string.card_sun);
                    text.setText(context.getString(R.string.card_sun_text,
                            WeatherUtils.formatHourMinute(astro.getSunrise()), WeatherUtils.formatHourMinute(astro.getSunset())));
                    break;
                // Codes 20, 21 and 22, and any code without a case, end here: no title and the
                // no-data text. Info isn't read, so it may be null for them.
                default:
                    title.setText(null);
                    text.setText(R.string.card_no_data);
            }
        }

        private String temperature(int celsius) {
            // Appends the temperature_unit_symbol string after the text that TemperatureFormatter
            // returns for the Celsius value.
            return TemperatureFormatter.formatTemperature(context, celsius) + context.getString(R.string.temperature_unit_symbol);
        }
    }
}
