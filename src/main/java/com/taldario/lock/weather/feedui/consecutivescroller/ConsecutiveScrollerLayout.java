/*
 * ScrollView subclass that reports every vertical scroll change to one optional listener, passing
 * the new offset and the delta. It can scroll to any descendant by summing view tops up the parent
 * chain. Two flags set from outside decide whether the layout may intercept touches at all. While
 * both are false it never takes a gesture away from its children. refreshLayout only asks for a
 * new layout pass.
 */
package com.taldario.lock.weather.feedui.consecutivescroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * A vertical scroller that moves the weather cards and the feed below them as one page. Its one
 * child holds the parts in order.
 */
public class ConsecutiveScrollerLayout extends ScrollView {

    public interface OnVerticalScrollChangeListener {
        void onScrollChange(View host, int scroll, int dy);
    }

    /**
     * Only one listener is held: setting another replaces it, and null turns reporting off.
     */
    private OnVerticalScrollChangeListener scrollChangeListener;
    /**
     * Both flags start true, so by default interception follows ScrollView. Only
     * onInterceptTouchEvent reads them.
     */
    private boolean stickViewConsecutive = true;
    private boolean webViewConsecutive = true;

    public ConsecutiveScrollerLayout(Context context) {
        super(context);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVerticalScrollChangeListener(OnVerticalScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    /**
     * Whether the sticky parts and the web view scroll with the page (true) or stay where they are.
     */
    public void setStickViewIsConsecutive(boolean consecutive) {
        this.stickViewConsecutive = consecutive;
    }

    public void setWebViewIsConsecutive(boolean consecutive) {
        this.webViewConsecutive = consecutive;
    }

    public boolean isScrollTop() {
        // <= 0 also counts a negative, overscrolled offset as the top.
        return getScrollY() <= 0;
    }

    /**
     * Scrolls so that the view, a descendant of this layout, starts at the top.
     */
    public void scrollToChild(View child) {
        // Each getTop() is relative to its parent, so summing up to this layout gives the offset
        // inside the content. Example: a child at top 30 inside a container at top 200 gives 230.
        int top = 0;
        View view = child;
        while (view != null && view != this) {
            top += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        // ScrollView.scrollTo clamps to the scroll range, so a child near the bottom stops short
        // of the top.
        scrollTo(0, top);
    }

    /**
     * Lays the parts out again, as the feed's height changes while it loads.
     */
    public void refreshLayout() {
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // With both flags false the && short-circuits and super is never called. ScrollView then
        // can't start a drag by interception, and children keep the whole gesture.
        return (stickViewConsecutive || webViewConsecutive) && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            // dy is t - oldt, positive when scrolling down. Example: oldt 100 and t 140 give
            // scroll 140 and dy 40.
            scrollChangeListener.onScrollChange(this, t, t - oldt);
        }
    }
}
