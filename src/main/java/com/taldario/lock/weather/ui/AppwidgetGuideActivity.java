/*
 * Shows the app-widget guide full screen under a title bar whose left action closes it, and
 * reveals one extra guide line only when a stored boolean preference is set.
 */
package com.taldario.lock.weather.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.other.SharedPrefs;

public class AppwidgetGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flag is set before super.onCreate and setContentView so the window is
        // created without the status bar.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appwidget_guide_activity);

        initViews();
    }
    private void initViews() {
        com.ruicb.commonwithres.weight.titlebar.CommonTitleBar titleBar =
                (com.ruicb.commonwithres.weight.titlebar.CommonTitleBar) findViewById(R.id.default_setting_title);
        titleBar.setLeftActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //是否是开机引导屏
        boolean splash = SharedPrefs.getBoolean(this, "sp_key_splash_is_show", false);
        if (splash) {
            findViewById(R.id.guide_text_4).setVisibility(View.VISIBLE);
        }
    }
}
