/*
 * Subclass of the weather package's TitleBar that adds thin setters. The colour goes to the
 * parent's setRightBtnColorFilter. The others look up title, back and right_btn_layout by id on
 * each call, so the inflated layout must contain those views.
 */
package com.valtelio.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taldario.lock.weather.R;

/**
 * The weather title bar with the setters the detail pager uses: back and right-button clicks, the
 * right button's colour and the title's text size.
 */
public class TitleBar extends com.taldario.lock.weather.other.TitleBar {

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightBtnColor(int color) {
        setRightBtnColorFilter(color);
    }

    /**
     * unit is a TypedValue complex unit, such as COMPLEX_UNIT_SP, passed straight to
     * TextView.setTextSize.
     */
    public void setTitleTextSize(int unit, float size) {
        ((TextView) findViewById(R.id.title)).setTextSize(unit, size);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        findViewById(R.id.back).setOnClickListener(listener);
    }

    public void setOnRightBtnClickListener(View.OnClickListener listener) {
        // The listener goes on the whole right_btn_layout, so taps anywhere in that area count.
        findViewById(R.id.right_btn_layout).setOnClickListener(listener);
    }
}
