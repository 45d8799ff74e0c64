/*
 * Loads weather for one city through WeatherManager. On success it saves the result to
 * WidgetSettings and CityStore, makes the city current if none is set, refreshes the notification
 * and alert, tells the listener and starts the widget service. A failure only reaches the
 * listener's onFailure, and nothing is stored.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherInfoImpl;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.ui.WeatherModel;

/**
 * Queries weather for one city and stores the result. The query starts inside setCity, so
 * set the listener before calling it.
 */
public class CityWeatherSaver implements WeatherManager.WeatherCallback {
    private Context context;
    private WeatherCallback listener;

    public CityWeatherSaver setListener(WeatherCallback listener) {
        this.listener = listener;
        return this;
    }

    public interface WeatherCallback {
        void onSuccess();
        void onFailure();
    }

    public CityWeatherSaver(Context context) {
        this.context = context;
    }

    /**
     * A null city is sent as it is; onSuccess then needs the result to be a WeatherInfoImpl to
     * learn the city.
     */
    public CityWeatherSaver setCity(CityLocation city) {
        this.city = city;
        requestWeather();
        return this;
    }

    CityLocation city;
    private void requestWeather() {

        WeatherManager.WeatherRequest request = new WeatherManager.WeatherRequest(city, CityWeatherSaver.class.getSimpleName());
        WeatherManager.getInstance().loadWeather(request, this);
    }

    @Override
    public void onSuccess(WeatherInfo info) {
        if(city == null && info instanceof WeatherInfoImpl){
            city = ((WeatherInfoImpl) info).getCity();
        }
        WidgetSettings.saveWeather(context, city, info);
        // The stored update time fills both time fields of the model.
        long time = WidgetSettings.getCityUpdateTime(context, city.getId());
        WeatherModel model = new WeatherModel(city, info, time, time);
        WeatherManager.CityStore.addCityWeather(model);
        // The first city saved while no current city is set becomes current: an empty current name
        // and id X make X current, so the block below also selects X and shows its notification.
        if(TextUtils.isEmpty(WeatherManager.CityStore.getCurrentCityName())) {
            WeatherManager.CityStore.setCurrentCityName(city.getId());
        }
        if(city.getId().equals(WeatherManager.CityStore.getCurrentCityName())) {
            WeatherManager.CityStore.setSelectedCity(model);
            WidgetSettings.setSavedCityName(context, city.getId());
            WeatherNotifier.showWeatherNotification(context);
        }
        // The alert refresh runs for every city, current or not.
        WeatherNotifier.showWeatherAlert(context);
        if(listener != null){
            listener.onSuccess();
        }
        WeatherUtils.startWidgetService(context);
    }

    @Override
    public void onError(int err) {
        if(listener != null){
            listener.onFailure();
        }
    }
}
