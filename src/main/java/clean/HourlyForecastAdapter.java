/*
 * Turns a list of hourly forecast entries into a horizontal row of small views, each with an icon,
 * an hour label and a temperature. A caller hands setData the entries, an icon-URL cache keyed by
 * icon code and a highlight flag. setData only stores these, so the caller must notify the adapter
 * itself. bindHolder picks an opacity and the "just now" label from each entry's time type.
 * HourViewHolder.bind then fills the views, loading a remote icon through Glide when one is
 * cached.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.weather.R;
import com.common.weather.WeatherData;

import java.util.List;
import java.util.Locale;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> {

    /**
     * Null until setData runs; getItemCount reports 0 then, so nothing is bound before data
     * arrives.
     */
    private List<WeatherData.HourlyItem> items;

    private boolean highlightNow;

    private WeatherData.Astronomy extraInfo;

    /**
     * Keyed by the entry's icon code, and read in bind only when the city-locked flag is set.
     */
    private SparseArray<String> iconUrls;

    private Context context;

    public HourlyForecastAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces all four references at once without copying or notifying; the caller must call
     * notifyDataSetChanged afterwards, as WeatherHoursHolder does.
     */
    public void setData(List<WeatherData.HourlyItem> items, SparseArray<String> iconUrlCache,
            WeatherData.Astronomy astronomyInfo, boolean highlightNow) {
        this.items = items;
        this.highlightNow = highlightNow;
        this.extraInfo = astronomyInfo;
        this.iconUrls = iconUrlCache;
    }

    @Override
    public HourlyForecastAdapter.HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HourlyForecastAdapter.HourViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public HourViewHolder createHolder(ViewGroup parent, int viewType) {
        return new HourViewHolder(LayoutInflater.from(this.context).inflate(
                R.layout.weather_detail_hour_view, parent, false));
    }

    /**
     * When highlightNow is set, time type 0 marks the current hour (full opacity, "just now"), type
     * 1 is full opacity with its hour, and anything else is half opacity. When highlightNow is not
     * set, every hour is dimmed to 0.5.
     */
    public void bindHolder(HourViewHolder holder, int position) {
        WeatherData.HourlyItem hourlyItem = items.get(position);
        boolean hasNext = (items.size() - 1) != position;
        if (highlightNow) {
            if (hourlyItem.getTimeType() == 0) {
                holder.bind(hourlyItem, 1.f, true, extraInfo, hasNext);
            } else if (hourlyItem.getTimeType() == 1) {
                holder.bind(hourlyItem, 1.f, false, extraInfo, hasNext);
            } else {
                holder.bind(hourlyItem, 0.5f, false, extraInfo, hasNext);
            }
        } else {
            holder.bind(hourlyItem, 0.5f, false, extraInfo, hasNext);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class HourViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;

        private TextView hourText;

        private TextView tempText;

        public HourViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View rootView) {
            iconView = rootView.findViewById(R.id.icon);
            hourText = rootView.findViewById(R.id.hour);
            tempText = rootView.findViewById(R.id.temp);
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }

        public void bind(WeatherData.HourlyItem item, float alpha, boolean justNow,
                WeatherData.Astronomy extra, boolean hasNext) {
            // A result of 0 or below means there is no bundled icon for this code, so the image is
            // cleared and a recycled view doesn't keep another hour's icon.
            int smallIco = WeatherIconMapper.getWeatherIconRes(item.getIconCode());
            if (smallIco > 0) {
                // The remote URL is used only when the shared city-locked flag is set and the
                // cache holds a non-empty URL for this code; the bundled resource then serves as
                // placeholder and error image.
                if (CommonWeatherUtils.cityLocked && iconUrls != null && !TextUtils
                        .isEmpty(iconUrls.get(item.getIconCode()))) {
                    Glide.with(context)
                            .load(iconUrls.get(item.getIconCode()))
                            .placeholder(smallIco).error(smallIco).
                            into(iconView);
                } else {
                    iconView.setImageResource(smallIco);
                }
            } else {
                iconView.setImageDrawable(null);
            }
            if (justNow) {
                hourText.setText(R.string.just_now);
            } else {
                // Locale.US keeps ASCII digits whatever the device locale; hour 7 becomes "7:00",
                // with no zero padding.
                hourText.setText(String.format(Locale.US, "%d:00", item.getHour()));
            }
            // A temperature of -3 becomes "-3°"; no unit letter is added here.
            tempText.setText(String.format(Locale.US, "%d°", item.getTemp()));
            // Opacity is set on each view separately, so the dimming chosen in bindHolder reaches
            // icon, hour and temperature alike.
            iconView.setAlpha(alpha);
            hourText.setAlpha(alpha);
            tempText.setAlpha(alpha);
        }
    }
}
