/*
 * A horizontal scroll view that takes every touch away from its children and splits gestures by
 * direction. Mostly horizontal moves go to the normal scrolling, while vertical ones move the view
 * itself up or down and post an Info with its new top on the shared bus. Lifting or cancelling
 * lets the scroll view finish its own handling and then posts a Marker. Screen and view heights
 * are set in onSizeChanged, so the vertical bound check uses zeros before the first layout.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import clean.DisplayUtils;
import clean.BusProvider;
import clean.Info;
import clean.Marker;

public class ForecastHScrollView extends HorizontalScrollView {

    Info scrollEvent;
    int touchStartX;
    int touchStartY;
    int touchSlop;
    private String cityId;

    int screenHeight;
    int viewHeight;

    public ForecastHScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForecastHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Vertical drags shorter than this distance are swallowed without moving the view.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        int x = (int) event.getX();
        int moveY = 0;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                // Passing the down event on lets the scroll view start tracking, so a later
                // horizontal move can scroll.
                super.onTouchEvent(event);
                touchStartY = y;
                touchStartX = x;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // mostly horizontal gestures scroll the content
                if (Math.abs(x - touchStartX) / 2 > Math.abs(y - touchStartY)) {
                    return super.onTouchEvent(event);
                }

                moveY = y - touchStartY;

                // Downward drags always qualify; upward ones qualify only while the view's top on
                // screen, rawY - y, is at least screenHeight - 2*viewHeight.
                if ((event.getRawY() - y >= screenHeight - viewHeight * 2 && moveY < 0)
                        || moveY > 0) {
                    if (Math.abs(moveY) < touchSlop) {
                        return true;
                    }
                    int newTop = getTop() + moveY;

                    layout(getLeft(), getTop() + moveY, getRight(), getBottom() + moveY);

                    // One Info is reused for every move. Its cityId is taken at the
                    // first move.
                    if (scrollEvent == null) {
                        scrollEvent = new Info();
                        scrollEvent.settle = false;
                        scrollEvent.cityId = cityId;
                    }
                    scrollEvent.top = newTop;
                    BusProvider.getInstance(getContext()).getBus().post(scrollEvent);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Lets the scroll view end or fling its horizontal scroll before listeners learn
                // that the drag has ended.
                super.onTouchEvent(event);
                BusProvider.getInstance(getContext()).getBus().post(new Marker());
                break;
            }

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        this.viewHeight = h;
        screenHeight = DisplayUtils.getScreenHeight(getContext());
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting sends every touch, including one that starts on a child, to
        // onTouchEvent here, so children never receive touch events.
        return true;
    }
}
