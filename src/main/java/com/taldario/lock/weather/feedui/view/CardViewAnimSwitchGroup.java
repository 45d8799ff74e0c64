/*
 * Stacks two card children at the bottom edge and swaps them as a drag, reported over the event
 * bus, moves up. While the group is attached, Info events with a matching cityId go to
 * handleScroll. It fades the front card and widens the card beneath it until the drag covers about
 * a third of the height, then swaps the two. Settle events and any Marker post a SwitchAnimator
 * that re-lays the cards. width, height and anchorY come from the first onSizeChanged, which reads
 * currentCard, so prepareCards must run in onFinishInflate before it.
 */
package com.taldario.lock.weather.feedui.view;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import clean.DisplayUtils;
import clean.BusProvider;
import clean.Info;
import clean.Marker;

/**
 * 动画切换效果Group
 */
public class CardViewAnimSwitchGroup extends RelativeLayout {
    View firstCard;
    View secondCard;
    View currentCard;
    View nextCard;

    Scroller scroller;
    int touchSlop;

    int width;
    int height;
    float padding;
    int cardHeight;

    boolean switching;
    // 触点锚点坐标
    private int anchorY;

    private float bottomLimit;
    private int screenHeight;
    private String cityId;

    public CardViewAnimSwitchGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardViewAnimSwitchGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        switching = false;
        cityId = "";
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        padding = DisplayUtils.dpToPx(context, 10.0f);
        cardHeight = DisplayUtils.dpToPx(context, 120.0f);

        scroller = new Scroller(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so bus events reach this view only while
        // it is attached.
        BusProvider.getInstance(getContext()).getBus().register(this);
    }

    /**
     * Only events for this group's cityId apply. settle false means a drag position to
     * follow; true means settle the cards.
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Info event) {
        // Events for other cities are dropped. setCityId must set this group's id before that
        // city's events arrive.
        if (cityId.equals(event.cityId)) {
            if (!event.settle) {
                handleScroll(event.top);
            } else {
                settleCard(event.top);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Marker event) {
        // Marker carries no city, so every attached group settles, using 0 as the position.
        settleCard(0.0f);
    }

    private void prepareCards() {
        // The layout's two cards: the last child draws on top and is shown first, the other waits
        // under it.
        firstCard = getChildAt(1);
        secondCard = getChildAt(0);
        currentCard = firstCard;
        nextCard = secondCard;
        // The first inset layout of the waiting card lands about 1450 ms after inflation: 1000 ms
        // here plus the 450 ms inside layoutNextCard.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutNextCard();
            }
        }, 1000);

    }

    /**
     * Layout the card which will be swapped into view from to the currentCard
     */
    private void layoutNextCard() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: width 1080, height 900, padding 30 and cardHeight 360 put the waiting
                // card at x 30 to 1050 and y 510 to 870, inset on three sides under the front
                // card.
                int left = (int) padding;
                int right = (int) (width - padding);
                int bottom = (int) (height - padding);
                int top = bottom - cardHeight;

                nextCard.setAlpha(0.8f);

                nextCard.layout(left, top, right, bottom);
            }
        }, 450);
    }

    private void handleScroll(int value) {
        // An upward drag brings value below anchorY and gives a positive diffY. anchorY sits a
        // third of the height below the front card's top.
        int diffY = anchorY - value;

        float alpha = computeAlpha(diffY);
        currentCard.setAlpha(alpha);

        // With height 900 the trigger point is 300: a diffY from 291 to 309 switches, and so does
        // any diffY above 300, because computeAlpha then drops below 0.2.
        if (Math.abs(diffY - height / 3) < 10 || alpha < 0.2) {
            // Switch
            removeAllViews();

            View tmp = currentCard;
            currentCard = nextCard;
            nextCard = tmp;

            nextCard.setAlpha(0.8f);
            currentCard.setAlpha(1f);

            addView(nextCard);
            addView(currentCard);

            currentCard.post(new Runnable() {
                @Override
                public void run() {
                    currentCard.layout(0, height - cardHeight, width, height);
                }
            });
            nextCard.post(new Runnable() {
                @Override
                public void run() {
                    layoutNextCard();
                }
            });
            switching = true;
            return;
        }

        moveNextCard(diffY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance(getContext()).getBus().unregister(this);
    }

    private float computeAlpha(float diffY) {
        // Maps diffY 0 to alpha 1 and diffY height/3 to alpha 0.2. For height 900, diffY 150 gives
        // 1 - 0.8 * 150 / 300 = 0.6.
        return 1 - 0.8f * diffY / (height / 3);
    }

    private void moveNextCard(float diffY) {
        // As diffY goes from 0 to height/3, the waiting card grows from its inset bounds to full
        // width at the bottom edge. With width 1080, height 900 and padding 30, diffY 150 gives
        // left 15, right 1065, bottom 885 and alpha 0.9.
        float left = padding - padding * diffY / (height / 3);
        float bottom = padding * diffY / (height / 3) + height - padding;
        // Clamps hold bottom between height - padding and height and keep the sides at the resting
        // inset or wider. A downward drag (negative diffY) leaves the card at its resting bounds
        // with alpha 0.8.
        if (bottom > height) {
            bottom = height;
        }
        if (bottom < height - padding) {
            bottom = height - padding;
        }
        float right = width - padding + padding * diffY / (height / 3);

        if (left > padding) {
            left = padding;
        }
        if (right < width - padding) {
            right = width - padding;
        }

        float alpha = 0.8f + 0.2f * diffY / (height / 3);
        if (alpha < 0.8f) {
            alpha = 0.8f;
        }

        nextCard.layout((int) left, (int) (bottom - cardHeight), (int) right, (int) bottom);
        nextCard.setAlpha(alpha);

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    private void layoutCurrentCard() {
        currentCard.layout(0, height - cardHeight, width, height);
        layoutNextCard();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass replaces the RelativeLayout placement of the front card with a
        // full-width bottom strip and schedules the waiting card's inset layout 450 ms later.
        layoutCurrentCard();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        prepareCards();
        nextCard.setAlpha(0.8f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size is kept; later size changes leave width, height and anchorY as they
        // were.
        if (width == 0) {
            width = w;
            height = h;
            anchorY = currentCard.getTop() + height / 3;
            screenHeight = DisplayUtils.getScreenHeight(getContext());
            bottomLimit = screenHeight - padding;
        }
    }

    private void settleCard(float value) {
        // Distance is half the height minus the reported top. scheduleFrame spreads it over 1000
        // ms, so height 900 and top 0 give a velocity of 0.45.
        animateCard(height / 2 - value);
    }

    /**
     * Animate current card
     */
    private void animateCard(float deltaY) {
        scheduleFrame(deltaY, 1000);
    }

    private void scheduleFrame(float distance, long duration) {
        float velocity = distance / duration;
        this.currentCard.postDelayed(
                new SwitchAnimator(velocity, AnimationUtils.currentAnimationTimeMillis()), 10);
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }


    class SwitchAnimator implements Runnable {
        float velocity;
        long startTime;

        public SwitchAnimator(float velocity, long startTime) {
            this.velocity = velocity;
            this.startTime = startTime;
        }

        @Override
        public void run() {
            // Settled state: the waiting card gets its inset layout 450 ms later, and the front
            // card returns to full opacity, spanning from half the height to the bottom.
            layoutNextCard();
            currentCard.setAlpha(1);
            nextCard.setAlpha(0.8f);
            currentCard.layout(0, height / 2, width, height);
        }
    }

}
