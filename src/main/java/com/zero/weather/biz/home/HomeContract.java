/*
 * Pairs the home screen view, which receives city weather models and a selected index, with an
 * abstract presenter typed to that view.
 */
package com.zero.weather.biz.home;

import com.taldario.lock.weather.ui.WeatherModel;
import com.zero.weather.base.BasePresenter;
import com.zero.weather.base.PresenterAware;

import java.util.List;

public interface HomeContract {

    interface HomeView extends PresenterAware {
        void onDataLoaded(List<WeatherModel> data, int selectedIndex);
    }

    abstract class HomeBasePresenter extends BasePresenter<HomeView> {

    }
}
