/*
 * Lays out a column of weather cards and sizes a top spacer, once inflation finishes, to the
 * screen height minus 230dp and the navigation bar. It also holds the state for moving itself.
 * While the view is attached, a Handler moves the view by offsetY on each frame until hintFrames
 * runs out. settleRunnable lowers the top edge by one pixel per frame down to collapsedHeight.
 * computeScroll applies the Scroller's positions. viewWidth comes from onSizeChanged and is used
 * by those layout() calls.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import clean.DisplayUtils;

import com.taldario.lock.weather.R;

public class WeatherDedtailCards extends LinearLayout {
    Scroller scroller;
    int collapsedHeight;
    int edgeMargin;
    int scrollLimit;
    int screenHeight;
    int touchSlop;
    int minFlingVelocity;
    int maxFlingVelocity;
    int topSpaceHeight;
    int offsetY = 0;
    int viewWidth;
    int viewHeight;

    public WeatherDedtailCards(Context context) {
        this(context, null);
    }

    public WeatherDedtailCards(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherDedtailCards(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        edgeMargin = DisplayUtils.dpToPx(context, 5);
        collapsedHeight = DisplayUtils.dpToPx(context, 32);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
        // Screen height minus the 32dp collapsed strip.
        scrollLimit = screenHeight - collapsedHeight;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

    }

    int currentTop;

    /**
     * Frame budget for the handler loop; at 16 ms per frame, 40 frames take about 640 ms. It is
     * only decremented here.
     */
    int hintFrames = 40;

    boolean hintRunning;
    boolean dealAction = true;

    /**
     * set card container deal touch action
     */
    public void setIsDealAction(boolean dealAction) {
        this.dealAction = dealAction;
    }


    private Handler handler;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Recreated on every attach and dropped on detach, so messages run only while the view is
        // in a window.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // Message 1 moves the view by offsetY through layout(), reposts itself 16 ms later
                // and uses up one frame; once the frames are gone, the next message clears
                // hintRunning and the chain ends.
                switch (msg.what) {
                    case 1:
                        if (hintFrames > 0) {
                            if (hintFrames == 1) {//for safe,make cards back to top when last drawing
                                if (offsetY < 0) {
                                    // On the last frame only, offsetY grows in size by the
                                    // remainder of (topSpaceHeight - collapsedHeight) divided by
                                    // 62, keeping its sign.
                                    offsetY -= (topSpaceHeight - collapsedHeight) % 62;
                                } else {
                                    offsetY += (topSpaceHeight - collapsedHeight) % 62;
                                }
                            }
                            layout(edgeMargin, getTop() + offsetY, edgeMargin + viewWidth, getHeight() + getTop() + offsetY);
                            sendEmptyMessageDelayed(1, 16);
                            hintFrames--;
                        } else {
                            hintRunning = false;
                        }

                        break;
                }
            }
        };
    }


    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {

            if (currentTop > collapsedHeight) {
                // The right edge is viewWidth, not edgeMargin + viewWidth, and the bottom is
                // pinned to the screen height; from a top of 300 with collapsedHeight 64, this
                // takes 236 frames.
                layout(edgeMargin, currentTop, viewWidth, screenHeight);
                currentTop--;
                postDelayed(settleRunnable, 16);
            }

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending frame messages, so the handler loop stops at detach.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    //Get虚拟导航栏的高度
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }


    private int getViewsHeight() {
        int viewCount = getChildCount();
        // Starts at minus 60dp, so the result is the children's measured heights less 60dp:
        // children of 400 and 300 px at density 2 give 580.
        int childHeight = -DisplayUtils.dpToPx(getContext(), 60);
        for (int i = 0; i < viewCount; i++) {
            childHeight += getChildAt(i).getMeasuredHeight();
        }

        return childHeight;
    }

    @Override
    public void computeScroll() {
        // While the Scroller still moves, the view scrolls to its current y and requests another
        // frame to continue.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollTo(getScrollX(), y);
            postInvalidate();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Example: a 1920 px screen at density 3 (230dp is 690 px) with a 126 px navigation bar
        // gives 1104. Setting the height during inflation lets the first measure pass use it; the
        // cast requires top_space to be a direct child of this LinearLayout.
        topSpaceHeight = DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.dpToPx(getContext(), 230) - getNavigationBarHeight();
        LayoutParams paramsTop = (LayoutParams) findViewById(R.id.top_space).getLayoutParams();
        paramsTop.height = topSpaceHeight;

    }

}
