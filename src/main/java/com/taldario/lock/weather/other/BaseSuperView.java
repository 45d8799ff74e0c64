/*
 * Abstract FrameLayout base whose three constructors all run initCommon. That method inflates the
 * subclass layout into this view and then calls onInitView. Both hooks run inside the superclass
 * constructor, so subclass field initializers have not run yet when they are called.
 */
package com.taldario.lock.weather.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 带有基本方法
 */
public abstract class BaseSuperView extends FrameLayout {
    protected Context context;
    /**
     * When a layout is inflated with this view as root, inflate returns the root, so this holds
     * this view itself; it stays null when getLayoutResID returns 0.
     */
    public View contentView;//父布局

    public BaseSuperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCommon(context);
    }

    public BaseSuperView(Context context) {
        super(context);
        initCommon(context);
    }

    public BaseSuperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCommon(context);
    }

    private void initCommon(Context context) {
        this.context = context;
        if (getLayoutResID() != 0) {
            contentView = LayoutInflater.from(context).inflate(getLayoutResID(), this);
        }
        onInitView();
    }

    protected abstract void onInitView();

    //返回0，不执行inflate 布局
    protected abstract int getLayoutResID();

    public void setViewVisibleHint(boolean isUserVisible) {
        //子界面自己根据需要，实现该方法，以对界面可见或者不可见进行相相关操作
    }
}
