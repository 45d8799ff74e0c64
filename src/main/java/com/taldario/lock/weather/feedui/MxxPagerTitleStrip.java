/*
 * PagerTitleStrip subclass that adds nothing: both constructors pass straight to the framework
 * strip, so it behaves as the stock strip.
 */
package com.taldario.lock.weather.feedui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerTitleStrip;

/**
 * The page titles of the home pager; it sits inside the MxxViewPager.
 */
public class MxxPagerTitleStrip extends PagerTitleStrip {

    public MxxPagerTitleStrip(Context context) {
        super(context);
    }

    public MxxPagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
