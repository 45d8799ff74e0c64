/*
 * Fills RecyclerView rows with hourly forecasts. setData stores the list, a description array, the
 * day's sunrise and sunset info and a showCurrent flag. onBindViewHolder picks each row's alpha
 * and "now" label from its time type, and the holder fills the icon, hour, precipitation and
 * temperature. setData only stores references, so rows change only after the RecyclerView is
 * notified.
 */
package com.taldario.lock.weather.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import clean.WeatherIconResolver;
import clean.WeatherUtils;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;

import java.util.List;
import java.util.Locale;

public class WeatherHourAdapter extends RecyclerView.Adapter<WeatherHourAdapter.HourViewHolder> {
    private Context context;
    private List<WeatherInfo.Hourly> hourItems;
    private WeatherInfo.Astro dayInfo;
    private boolean showCurrent;
    private SparseArray<String> descriptions;

    public WeatherHourAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<WeatherInfo.Hourly> hourItems, SparseArray<String> descriptions,WeatherInfo.Astro dayInfo, boolean showCurrent) {
        this.hourItems = hourItems;
        this.showCurrent = showCurrent;
        this.dayInfo = dayInfo;
        this.descriptions = descriptions;

    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HourViewHolder(LayoutInflater.from(context).inflate(R.layout.weather_detail_hour_view, parent, false));
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, int position) {
        WeatherInfo.Hourly hour = hourItems.get(position);
        if (showCurrent) {
            // type 0 is the current hour; types other than 0 and 1 are shown dimmed
            if (hour.getTimeType() == 0) {
                holder.bindHour(hour, 1, true, dayInfo);
            } else if (hour.getTimeType() == 1) {
                holder.bindHour(hour, 1, false, dayInfo);
            } else {
                holder.bindHour(hour, 0.5f, false, dayInfo);
            }

        } else {
            holder.bindHour(hour, 0.5f, false, dayInfo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData.
        return hourItems != null ? hourItems.size() : 0;
    }

    class HourViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView hourView;
        private TextView precipView;
        private TextView tempView;

        public HourViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            hourView = (TextView) itemView.findViewById(R.id.hour);
            precipView = (TextView) itemView.findViewById(R.id.prec);
            tempView = (TextView) itemView.findViewById(R.id.temp);
            itemView.setOnClickListener(this);

        }

        public void bindHour(WeatherInfo.Hourly hour, float alpha, boolean now, WeatherInfo.Astro dayInfo) {
            int weatherCode = hour.getIconCode();

            int weatherIconId = WeatherIconResolver.getIconResource(context, context.getResources(), weatherCode);
            // The icon is set only for a positive resource id; otherwise a recycled row keeps its
            // previous image.
            if (weatherIconId > 0) {
                iconView.setImageResource(weatherIconId);
            }
            if (now) {
                hourView.setText(R.string.time_ago_just_now);
                WeatherUtils.setMarquee(hourView);
            } else {
                // Hour 7 formats as "7:00"; Locale.US keeps ASCII digits in every locale.
                hourView.setText(String.format(Locale.US, "%d:00", hour.getHour()));

            }
            // A precipitation of 0 shows blank and 30 shows "30%", with %% writing a literal
            // percent sign.
            if (hour.getPrecipitation()==0){
                precipView.setText("");
            }else{
                precipView.setText(String.format(Locale.US, "%d%%", hour.getPrecipitation()));
            }
            tempView.setText(String.format(Locale.US, "%d\u00B0", hour.getTemperature()));
            // Text colors are set only when both sunrise and sunset are present.
            if (dayInfo != null && dayInfo.getSunrise() != null && dayInfo.getSunset() != null) {
                if (WeatherUtils.isNowInPeriod(dayInfo, hour.getHour())) {
                    hourView.setTextColor(context.getResources().getColor(R.color.white));
                    precipView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    hourView.setTextColor(context.getResources().getColor(R.color.white));
                    precipView.setTextColor(context.getResources().getColor(R.color.white));

                }
            }
            // The same alpha goes on all four views, so a dimmed row fades evenly.
            iconView.setAlpha(alpha);
            hourView.setAlpha(alpha);
            precipView.setAlpha(alpha);
            tempView.setAlpha(alpha);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
