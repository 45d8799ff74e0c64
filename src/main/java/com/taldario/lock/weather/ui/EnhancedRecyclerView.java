/*
 * RecyclerView that reports every dispatched touch event to one optional listener before normal
 * handling, without changing how the event is handled.
 */
package com.taldario.lock.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 这个RecyclerView可以通过监听器把分发的touch事件通知给其他对象
 */
public class EnhancedRecyclerView extends RecyclerView {

    public EnhancedRecyclerView(Context context) {
        super(context);
    }

    public EnhancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TouchEventListener touchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The listener sees every event, including ones that children or the list later consume;
        // it cannot consume them itself.
        if(touchListener != null){
            touchListener.onDispatchTouch(e);
        }
        return super.dispatchTouchEvent(e);
    }

    public interface TouchEventListener{
        void onDispatchTouch(MotionEvent e);
    }

    /**
     * Only one listener is kept; a new one replaces the old and null turns reporting off.
     */
    public void setOnDispatchTouchEvent(TouchEventListener listener) {
        touchListener = listener;
    }
}
