/*
 * Callbacks from city list rows to their host, each given the row's adapter position.
 */
package com.zero.weather.biz.city.list;

public interface CityItemActionListener {

    void onCityClick(int position);

    void onEditRemark(int position);

    void onDeleteCity(int position);

}
