package com.baselib.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the in-house base library's activity base. Its default setup makes the status bar
 * translucent and pads the content below it; a subclass turns either part off.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useDefaultSetup() && isStatusBarTranslucent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View content = findViewById(android.R.id.content);
        if (content != null && useDefaultSetup() && isStatusBarTranslucent()) {
            content.setFitsSystemWindows(needsStatusBarPadding());
        }
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    /** Dark status-bar icons over a light status bar, or light ones. */
    public void setLightStatusBar(boolean light) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public boolean useDefaultSetup() {
        return true;
    }

    protected boolean needsStatusBarPadding() {
        return true;
    }

    public boolean isStatusBarTranslucent() {
        return true;
    }
}
