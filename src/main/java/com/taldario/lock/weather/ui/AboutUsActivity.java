/*
 * Shows the about screen with a back button and the app version from AppInfo formatted into a
 * string resource; after the icon has been tapped three times, the next tap appends build
 * information below the version.
 */
package com.taldario.lock.weather.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import clean.AppInfo;

import com.taldario.lock.weather.R;
import com.baselib.ui.activity.BaseActivity;

import java.util.Locale;

public class AboutUsActivity extends BaseActivity {
    private TextView versionView;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.color_white));
        setLightStatusBar(true);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        versionView = (TextView)findViewById(R.id.app_version);
        String text = getString(R.string.about_app_version);
        // Locale.US keeps any numbers formatted into the version text in Western digits whatever
        // the device language.
        String versionName = String.format(Locale.US, text, AppInfo.getVersionName());
        versionView.setText(versionName);
    }

    /**
     * 点击app图标
     * @param v
     */
    public void onClickIcon(View v) {
        // The count is checked before it is raised, so the build info is appended only on the
        // fourth tap (counts 0, 1, 2 pass, 3 matches) and never again after that.
        if(clickCount == 3){
            StringBuffer builder = new StringBuffer().append(versionView.getText().toString())
                    .append("\n").append(AppInfo.getBuildInfo());
            versionView.setText(builder.toString());
        }
        clickCount++;
    }
}
