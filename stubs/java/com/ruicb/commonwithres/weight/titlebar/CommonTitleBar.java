package com.ruicb.commonwithres.weight.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the in-house UI library's title bar (com.ruicb.commonwithres): a back action on the
 * left, the title (android:text) and up to two action views on the right.
 */
public class CommonTitleBar extends LinearLayout {
    private final TextView leftAction;
    private final LinearLayout actions;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        leftAction = new TextView(context);
        leftAction.setText("<");
        leftAction.setTextColor(Color.WHITE);
        leftAction.setTextSize(20);
        leftAction.setPadding(pad, pad, pad, pad);
        addView(leftAction);
        TextView title = new TextView(context);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(array.getText(0));
        array.recycle();
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actions = new LinearLayout(context);
        addView(actions);
    }

    public void setLeftActionListener(View.OnClickListener listener) {
        leftAction.setOnClickListener(listener);
    }

    public void setLeftActionViewVisible(boolean visible) {
        leftAction.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setLeftActionClickable(boolean clickable) {
        leftAction.setClickable(clickable);
    }

    /**
     * Places the two action views, left then right, at the end of the bar; null leaves a slot out.
     */
    public void setActionViews(View left, View right) {
        actions.removeAllViews();
        if (left != null) {
            actions.addView(left);
        }
        if (right != null) {
            actions.addView(right);
        }
    }
}
