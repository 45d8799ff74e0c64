/*
 * Covers the start sequence. AppEnterActivity routes to LaunchActivity until the agreement flag is
 * stored, then to SplashActivity. The gate's dialog refuses to agree until both boxes are ticked,
 * then stores the flag under two keys and opens the splash. The splash forwards to Home with its
 * extras, or only finishes while homeActiveFlag marks a live Home. The splash module resets its
 * running flag, and SplashLauncher opens the splash in a new task. The launch helper builds an
 * activity through setup and returns the first activity it started, or null.
 */
package com.zero.weather.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.taldario.lock.weather.other.SharedPrefs;
import com.zero.weather.R;
import com.zero.weather.biz.home.HomeActivity;
import com.zero.weather.biz.splash.SplashActivity;
import com.zero.weather.biz.user.AppEnterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import clean.PrefsHelper;
import clean.SplashLauncher;
import clean.SplashModuleConfig;

/** The start of the app: launcher, agreement gate, splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Intent launch(Class<? extends android.app.Activity> type, Intent intent) {
        // Returns null when the activity started nothing, which the splash test relies on.
        return shadowOf(Robolectric.buildActivity(type, intent).setup().get()).getNextStartedActivity();
    }

    @Test
    public void launcherRoutesByTheAgreementFlag() {
        assertEquals(LaunchActivity.class.getName(), launch(AppEnterActivity.class, null).getComponent().getClassName());
        // not agreed yet: the gate again
        assertEquals(LaunchActivity.class.getName(), launch(AppEnterActivity.class, null).getComponent().getClassName());
        // The flag lives in the "service_process_sp" preferences file; only once it is true does
        // the launcher route to the splash.
        PrefsHelper.putBoolean(context, "service_process_sp", "sp_key_has_agree_policy_and_agreement", true);
        assertEquals(SplashActivity.class.getName(), launch(AppEnterActivity.class, null).getComponent().getClassName());
    }

    @Test
    public void agreeingUnlocksSplashThenHome() {
        LaunchActivity gate = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The gate presents its agreement dialog during setup, so the latest dialog is the one to
        // drive.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both boxes start ticked and every click toggles one. Unticking privacy and pressing the
        // button must show the privacy toast and start nothing.
        dialog.findViewById(R.id.iv_privacy).performClick();
        dialog.findViewById(R.id.btn).performClick();
        assertEquals(context.getString(R.string.please_privacy), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gate).getNextStartedActivity());
        // Re-ticks privacy and unticks the user agreement, so the next press asks for the
        // agreement instead.
        dialog.findViewById(R.id.iv_privacy).performClick();
        dialog.findViewById(R.id.iv_useragree).performClick();
        dialog.findViewById(R.id.btn).performClick();
        assertEquals(context.getString(R.string.please_agreement), ShadowToast.getTextOfLatestToast());
        // With both ticked again the button is accepted, the flag is stored and the gate finishes.
        dialog.findViewById(R.id.iv_useragree).performClick();
        dialog.findViewById(R.id.btn).performClick();
        assertTrue(PrefsHelper.getBoolean(context, "service_process_sp", "sp_key_has_agree_policy_and_agreement", false));
        // Splash and Home read the agreement under their own key: not asked again
        assertTrue(SharedPrefs.getBoolean(context, "key_has_agreement_splash", false));
        Intent splash = shadowOf(gate).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(gate.isFinishing());

        // a notification's extras go on to Home
        splash.putExtra("input_city_id", "101");
        // The id added to the splash intent must reach Home unchanged, along with enter-animation
        // type 2.
        Intent home = launch(SplashActivity.class, splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("extra_type_enter_anim", 0));
        assertEquals("101", home.getStringExtra("input_city_id"));
    }

    @Test
    public void splashAfterAgreementWithTheAdOffGoesHome() {
        SharedPrefs.putBoolean(context, "key_has_agreement_splash", true);
        Intent home = launch(SplashActivity.class, null);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // while a Home exists, the splash only finishes
        LaunchActivity.homeActiveFlag = 1;
        try {
            assertNull(launch(SplashActivity.class, null));
        } finally {
            LaunchActivity.homeActiveFlag = -1;
        }
    }

    @Test
    public void splashModuleWithNothingCachedShowsNothingAndResets() {
        // isSplashShown reports this static flag, so setting it directly makes the config see a
        // running splash.
        SplashActivity.splashRunning = true;
        SplashModuleConfig config = new SplashModuleConfig(context);
        assertTrue(config.isSplashShown());
        config.showSplash(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        // With nothing cached, showSplash shows nothing and leaves the last-display time at its
        // default of 0.
        assertEquals(0L, SharedPrefs.getLong(context, "key_splash_ads_last_display_time", 0L));
        config.resetSplashShown();
        assertEquals(false, SplashActivity.splashRunning);
    }

    @Test
    public void splashLauncherOpensSplashInANewTask() {
        // Started from the application context rather than an activity, Android requires
        // FLAG_ACTIVITY_NEW_TASK, which the assertion below checks.
        assertTrue(new SplashLauncher().openApp(context, false));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
