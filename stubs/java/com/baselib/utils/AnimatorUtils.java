// Stand-in for the base library's animator helper: a value animator over the given values for a
// view; the caller applies each value itself.
package com.baselib.utils;

import android.animation.ValueAnimator;
import android.view.View;

public class AnimatorUtils {
    public static ValueAnimator ofFloat(View target, float[] values) {
        return ValueAnimator.ofFloat(values);
    }
}
