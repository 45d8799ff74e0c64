/*
 * Presenter for the home screen. loadCities reads the stored city weather list on a new
 * single-thread executor, moves the city whose id equals the stored current-city value to the
 * front, and passes the list and an index to the view.
 */
package com.zero.weather.biz.home;

import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.ui.WeatherModel;
import com.zero.weather.ZeroWeatherApplication;

import java.util.List;
import java.util.concurrent.Executors;

public class HomePresenter extends HomeContract.HomeBasePresenter {

    @Override
    public void onViewAttached() {
        initData();
    }

    public void initData() {

    }

    public void loadCities() {
        // Returns at once; onDataLoaded is called on the executor's worker thread.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                List<WeatherModel> weatherList = WeatherManager.CityStore.loadCityWeathers(ZeroWeatherApplication.sContext);
                int selectedIndex = -1;
                if (weatherList != null && weatherList.size() > 0) {
                    WeatherModel currentCity = weatherList.get(0);
                    String currentCityId = WeatherManager.CityStore.getCurrentCityName();
                    // Move the current city to the front of the list
                    for (int i = 0; i < weatherList.size(); i++) {
                        WeatherModel model =  weatherList.get(i);
                        // Each model needs a city with a non-null id, or this comparison throws.
                        if (model.getCity().getId().equals(currentCityId)) {
                            currentCity = weatherList.get(i);
                            weatherList.remove(i);
                            // The index is the city's position before the move: with [A, B, C] and
                            // C current, i is 2, the list becomes [C, A, B], and 2 is reported.
                            selectedIndex = i;
                            break;
                        }
                    }
                    // Without a match the order is kept and -1 is reported, as it also is for an
                    // empty or null list.
                    if (selectedIndex != -1) {
                        weatherList.add(0, currentCity);
                    }
                }
                view.onDataLoaded(weatherList, selectedIndex);
            }
        });
    }

}
