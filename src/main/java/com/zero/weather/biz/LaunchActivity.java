/*
 * Shows the splash layout under the privacy dialog. The agree callback is the only way onward, so
 * until it fires nothing is stored and no other screen starts.
 */
package com.zero.weather.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import clean.PrefsHelper;
import com.taldario.lock.weather.other.SharedPrefs;

import com.zero.weather.R;
import com.zero.weather.biz.home.PrivacyPermissionDialog;
import com.zero.weather.biz.splash.SplashActivity;

/**
 * Agreement gate: shows the privacy policy and user agreement; only agreeing stores the flags that
 * AppEnterActivity, Splash and Home read and goes on to the splash.
 */
public class LaunchActivity extends Activity {
    /** 1 while a HomeActivity exists, -1 after it is destroyed. */
    public static int homeActiveFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        PrivacyPermissionDialog dialog = new PrivacyPermissionDialog(this);
        dialog.setListener(new PrivacyPermissionDialog.OnAgreeListener() {
            @Override
            public void onAgree() {
                // The consent is recorded in two separate preference stores, under different file
                // names and keys; a reader of either store sees it only because both are written
                // here.
                PrefsHelper.putBoolean(LaunchActivity.this, "service_process_sp", "sp_key_has_agree_policy_and_agreement", true);
                SharedPrefs.putBoolean(getApplicationContext(), "key_has_agreement_splash", true);
                startActivity(new Intent(LaunchActivity.this, SplashActivity.class));
                // Finishing removes this gate from the back stack, so pressing back from the
                // splash does not return to it.
                finish();
            }
        });
        dialog.show();
    }
}
