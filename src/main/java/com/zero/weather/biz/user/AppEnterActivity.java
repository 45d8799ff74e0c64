/*
 * Sends app entry to SplashActivity or LaunchActivity, then finishes without a transition
 * animation.
 */
package com.zero.weather.biz.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import clean.PrefsHelper;

import com.zero.weather.biz.LaunchActivity;
import com.zero.weather.biz.splash.SplashActivity;

public class AppEnterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the first run the flag reads false, is then written true, and the false value read
        // here is used. So the first launch always goes to LaunchActivity. From the second launch
        // on, Splash is chosen only if sp_key_has_agree_policy_and_agreement is true.
        boolean isFirstAgree = PrefsHelper.getBoolean(this, "service_process_sp", "sp_key_has_agree_policy_and_agreement_first", false);
        if (!isFirstAgree){
            PrefsHelper.putBoolean(this,"service_process_sp", "sp_key_has_agree_policy_and_agreement_first",true);
        }
        boolean hasAgree = PrefsHelper.getBoolean(this, "service_process_sp", "sp_key_has_agree_policy_and_agreement", false) && isFirstAgree;
        if (hasAgree) {
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            startActivity(new Intent(this, LaunchActivity.class));
        }
        // Passing 0, 0 turns off the enter and exit animations for this hand-off.
        overridePendingTransition(0, 0);
        finish();
    }
}
