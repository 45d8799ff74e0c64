/*
 * Splits the forecast list into two parallel arrays, highs and lows, where index i is day i, and
 * hands both to the chart, which redraws. An empty list gives empty arrays, and the chart then
 * draws nothing.
 */
package com.valtelio.weather.widget;

import android.content.Context;

import com.common.weather.WeatherData;

import java.util.List;

/**
 * Feeds the forecast days to a LineChartView, highs above lows.
 */
public class ChartHelper {
    private final LineChartView chart;

    public ChartHelper(Context context, LineChartView chart) {
        this.chart = chart;
    }

    public void setData(List<WeatherData.DayForecast> days, boolean useLocation) {
        int[] highs = new int[days.size()];
        int[] lows = new int[days.size()];
        for (int i = 0; i < days.size(); i++) {
            highs[i] = days.get(i).getHigh();
            lows[i] = days.get(i).getLow();
        }
        chart.setLines(highs, lows);
    }
}
