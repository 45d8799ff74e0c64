package com.zero.weather.biz.home.contract;

import com.zero.weather.biz.home.HomeContract;

/** The home screen as its presenter sees it. */
public interface IHomeView extends HomeContract.HomeView {
}
