/*
 * ViewPager subclass with only the two framework constructors, so paging, adapters and listeners
 * behave as in the stock ViewPager.
 */
package com.taldario.lock.weather.feedui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's pager of city pages.
 */
public class MxxViewPager extends ViewPager {

    public MxxViewPager(Context context) {
        super(context);
    }

    public MxxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
