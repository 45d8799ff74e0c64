/*
 * HorizontalScrollView that consumes every touch and, on each ACTION_UP, compares its right edge
 * (scrollX plus width) with its content width to log a scroll-depth event through LogFacade. The
 * hourly or daily type is worked out again from the first child each time the width is measured.
 * One LoggerBundle is created lazily and reused for every report.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import clean.LogFacade;

import com.taldario.lock.weather.R;
import com.ruicb.commonwithres.utils.log.LoggerBundle;

/**
 * Reports on finger release how far a forecast card was scrolled. The type tag is "24h" when the
 * first child is an HourForecastView and "7d" otherwise.
 */
public class LogHorizontalScrollView extends HorizontalScrollView {
    /**
     * Written by the constructor and by getContentWidth. reportScroll reads them only after
     * calling getContentWidth.
     */
    boolean isSevenDay;
    private String forecastType;
    private String moveEventName = "main_page_card_move";
    /**
     * Created on the first report and reused, so its name, type and container are overwritten each
     * time.
     */
    LoggerBundle logBundle;
    public LogHorizontalScrollView(Context context) {
        this(context, null);
    }

    public LogHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Children are not attached yet while the constructor runs, so a null first child gives "7d"
     * until getContentWidth() sets the type again.
     */
    public LogHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getChildAt(0) instanceof HourForecastView) {
            isSevenDay = false;
            forecastType = "24h";
        } else {
            isSevenDay = true;
            forecastType = "7d";
        }
    }

    /**
     * Returns the content width: the hourly view itself, or the daily_detail_forecast child. It
     * also resets isSevenDay and forecastType, so reportScroll() calls it before reading them.
     */
    private int getContentWidth() {
        // Needs a first child. The daily branch also needs that child to contain
        // daily_detail_forecast.
        View child = getChildAt(0);
        if (child instanceof HourForecastView) {
            isSevenDay = false;
            forecastType = "24h";
            return child.getMeasuredWidth();
        }
        isSevenDay = true;
        forecastType = "7d";
        return child.findViewById(R.id.daily_detail_forecast).getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super does the actual scrolling. Returning true regardless consumes every event, so this
        // view keeps receiving the rest of the gesture.
        super.onTouchEvent(ev);
        switch (ev.getAction()) {
            // Only ACTION_UP reports; a cancelled gesture logs nothing.
            case MotionEvent.ACTION_UP:
                reportScroll();
                break;
        }
        return true;
    }

    // Logs how far the forecast card was scrolled: to the end, or (hourly only) past the middle.
    private void reportScroll() {
        if (null == logBundle) {
            logBundle = new LoggerBundle();
        }
        // Example: content 1000 wide, viewport 400, scrollX 600 gives 1000 <= 1000, so "1" is
        // logged. With scrollX 100 on hourly, 500 > 500 is false, so "1/2" is logged.
        if (getContentWidth() <= (getScrollX() + getWidth())) {
            logBundle.putNameString(moveEventName);
            logBundle.putTypeString(forecastType);
            logBundle.putContainerString("1");
            LogFacade.logInfo(logBundle);
        }else if (isSevenDay || (getContentWidth()/2 > (getScrollX() + getWidth()))){
            return;
        }else {
            logBundle.putNameString(moveEventName);
            logBundle.putTypeString(forecastType);
            logBundle.putContainerString("1/2");
            LogFacade.logInfo(logBundle);
        }
    }
}
