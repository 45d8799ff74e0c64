/*
 * Holds exactly one child that the user can drag sideways. Released far enough, the child slides
 * off either edge and NotificationWindow.dismiss is called with isMorning; otherwise it slides
 * back to rest. A ViewDragHelper receives touches from onInterceptTouchEvent and onTouchEvent, and
 * computeScroll keeps each slide animation running frame by frame. onFinishInflate picks the child
 * and onSizeChanged sets dragRange from its measured width, so both must have run before any drag.
 */
package com.taldario.lock.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.taldario.lock.weather.NotificationWindow;

public class SwipeLayout extends FrameLayout {

    private ViewDragHelper dragHelper;

    private View contentView;
    private int dragRange;
    private OnSwipeLayoutClickListener swipeListener;

    public boolean isMorning;

    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {

            return (child == contentView);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The horizontal position is not clamped, so the child follows the finger any distance
            // in either direction.
            return left;

        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return dragRange;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Take a 300 px wide child, so dragRangeToFlip = 300 - 100 = 200. If its right edge is
            // below 200 (moved left more than 100 px), it slides left. If its right edge is above
            // 500 (moved right more than 200 px), it slides right. Anything in between slides back
            // to 0.
            int dragRangeToFlip = dragRange - dragRange / 3;
            if (contentView.getRight() < dragRangeToFlip) {
                slideToLeft();
            } else if (contentView.getRight() > dragRange + dragRangeToFlip) {
                slideToRight();
            } else {
                resetPosition();
            }
        }

    };

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        dragHelper.processTouchEvent(event);
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so the helper sees the
        // moves and the release even when no child consumed the down event.
        return true;
    }

    public void resetPosition() {
        dragHelper.smoothSlideViewTo(contentView, 0, contentView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
    }

    public void slideToLeft() {
        dragHelper.smoothSlideViewTo(contentView, -dragRange, contentView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        NotificationWindow.dismiss(isMorning);
    }

    public void slideToRight() {
        dragHelper.smoothSlideViewTo(contentView, dragRange, contentView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        NotificationWindow.dismiss(isMorning);
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) advances the slide by one step. Invalidation is posted again
        // until it returns false, which keeps computeScroll being called each frame.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The child is always laid out to fill the layout from the origin. The drag only offsets
        // it, so any new layout pass puts it back at rest.
        contentView.layout(0, 0, r - l, b - t);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with zero children or with more than one throws, since every drag and layout
        // step relies on contentView.
        if (getChildCount() != 1)
            throw new IllegalArgumentException("the swipelayout only have 1 children!");
        contentView = getChildAt(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        dragRange = contentView.getMeasuredWidth();
    }

    public View getContentView() {
        return contentView;
    }

    public void setOnSwipeLayoutClickListener(OnSwipeLayoutClickListener swipeLayoutClickListener) {
        this.swipeListener = swipeLayoutClickListener;
    }


    public interface OnSwipeLayoutClickListener {
    }

}
