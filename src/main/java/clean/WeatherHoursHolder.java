/*
 * Binds the hourly forecast row of the weather detail list: a horizontal RecyclerView backed by
 * one HourlyForecastAdapter created with the holder. bind hands the hourly entries to the adapter
 * and highlights the current hour only when the observation time falls on today. It then scrolls
 * to the first entry whose time type marks the current hour.
 */
package clean;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.weather.R;
import com.common.weather.WeatherData;

import java.util.List;

public class WeatherHoursHolder extends WeatherDetailViewHolder {

    private RecyclerView recyclerView;

    private HourlyForecastAdapter adapter;

    private Context context;

    public WeatherHoursHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.weather_detail_hours_view, parent,
                false));
        // The context must be set before bindViews, which builds the adapter and the layout
        // manager from it.
        this.context = context;
        bindViews(this.itemView);
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_hours);
        adapter = new HourlyForecastAdapter(context);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        manager.setSmoothScrollbarEnabled(true);
        // setHasFixedSize tells RecyclerView that changes to the adapter's content don't change
        // the list's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }

    @Override
    public void bind(WeatherDetailItem item) {
        if (item == null) {
            return;
        }
        if (item.weatherData == null) {
            return;
        }
        WeatherData weatherData = item.weatherData;
        WeatherData.Observation observation = weatherData.getObservation();
        List<WeatherData.HourlyItem> list = weatherData.getHourly();
        // When the observation is from another day, the adapter dims every hour and shows no "just
        // now" label.
        boolean isToday = DateUtils.isToday(observation.getTime());
        // At least 24 hourly entries are required; a shorter or null list leaves the adapter's
        // previous data and scroll position in place.
        if (list != null && list.size() > 23) {
            WeatherData.Astronomy currentAstronomy = weatherData.getAstronomy();
            adapter.setData(list, weatherData.getIconUrls(), currentAstronomy, isToday);
            // setData only stores references, so this notify is what makes the row redraw.
            adapter.notifyDataSetChanged();
            // scroll to the first hour marked as the current one
            int position = 0;
            // Counts the leading entries with a nonzero time type. For example, types 2, 2, 0,
            // 1 give position 2. Type 0 is the same marker the adapter shows as "just now".
            for (int i = 0; i < list.size() && list.get(i).getTimeType() != 0; i++) {
                position++;
            }
            recyclerView.scrollToPosition(position);
        }
    }
}
