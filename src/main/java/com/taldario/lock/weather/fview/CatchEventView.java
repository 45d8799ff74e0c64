/*
 * A RelativeLayout with no behavior of its own; the one- and two-argument constructors pass a null
 * attribute set and a zero default style to the three-argument one.
 */
package com.taldario.lock.weather.fview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CatchEventView extends RelativeLayout {

    public CatchEventView(Context context) {
        this(context, null);
    }

    public CatchEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatchEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
