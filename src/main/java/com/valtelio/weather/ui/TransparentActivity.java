/*
 * Base for activities whose window draws under a translucent status bar and navigation bar:
 * onCreate turns both flags on through setTranslucent, which a subclass can call with false to
 * clear them.
 */
package com.valtelio.weather.ui;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.baselib.ui.activity.BaseActivity;

/**
 * 天气模块页面相关的activity
 */

public abstract class TransparentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucent(true);
    }

    /**
     * 开启关闭背景透明
     */
    @Override
    public boolean setTranslucent(boolean translucent) {
        // Both flags are added or cleared together, and true is returned for either argument.
        Window window = getWindow();
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
