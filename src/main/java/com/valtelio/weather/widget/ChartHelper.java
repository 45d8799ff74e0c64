package com.valtelio.weather.widget;

import android.content.Context;

import com.common.weather.WeatherData;

import java.util.List;

/**
 * Feeds the forecast days to a LineChartView. A day's getLow() is its maximum and getHigh() its
 * minimum, as the header card reads them.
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
            highs[i] = days.get(i).getLow();
            lows[i] = days.get(i).getHigh();
        }
        chart.setLines(highs, lows);
    }
}
