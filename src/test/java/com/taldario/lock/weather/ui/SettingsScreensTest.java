/*
 * Covers the weather settings screen and the small screens it leads to. Switch rows write booleans
 * to SharedPrefs and toggle the views that depend on them, the unit dialog stores the temperature
 * unit, updates its label and posts a WeatherEvent on EventBus, and report times outside the
 * allowed range are refused with a toast. Other tests follow rows to the browser and to other
 * activities, check the about screen's build line, the contact links, the widget guide's splash
 * flag, and the feed page's web view. The test instance is itself the EventBus subscriber, but
 * only while the unit test runs.
 */
package com.taldario.lock.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import clean.TemperatureFormatter;
import clean.WeatherEvent;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.feedui.view.SettingsPreference;
import com.taldario.lock.weather.other.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Holds the last event delivered to onEvent; stays null unless this instance is registered
     * when the event is posted.
     */
    private WeatherEvent received;

    @Subscribe
    public void onEvent(WeatherEvent event) {
        received = event;
    }

    private WeatherDefaultSettingActivity openSettings() {
        // setupActivity drives the activity to resumed, and idling the main looper runs anything
        // posted during creation so the rows reflect stored state.
        WeatherDefaultSettingActivity activity = Robolectric.setupActivity(WeatherDefaultSettingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void switchesStoreTheirStateAndAct() {
        WeatherDefaultSettingActivity activity = openSettings();
        SettingsPreference notify = activity.findViewById(R.id.notify_preference);
        // Notifications start on; reading back with a default of true means the assertion only
        // passes if false was really written.
        assertTrue(notify.isChecked());
        notify.setChecked(false);
        assertFalse(SharedPrefs.getBoolean(activity, "sp_key_weather_is_show_notification", true));

        SettingsPreference report = activity.findViewById(R.id.report_preference);
        report.setChecked(false);
        assertFalse(SharedPrefs.getBoolean(activity, "sp_key_weather_is_show_report", true));
        // The report layout follows its switch both ways, hidden when off and shown again when on.
        assertEquals(View.GONE, activity.findViewById(R.id.report_layout).getVisibility());
        report.setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.report_layout).getVisibility());

        // a tap toggles a switch row, and leaves a row without a switch as it is
        notify.performClick();
        // The tap flips notifications back on after the earlier setChecked(false); the default of
        // false proves true was written.
        assertTrue(SharedPrefs.getBoolean(activity, "sp_key_weather_is_show_notification", false));
        SettingsPreference callShow = activity.findViewById(R.id.preference_call_show);
        TextView callShowText = callShow.findViewById(R.id.preference_explanation);
        // The explanation text colour is what a toggle would change, so an unchanged colour shows
        // the tap did nothing to this row.
        int colour = callShowText.getCurrentTextColor();
        callShow.performClick();
        assertEquals(colour, callShowText.getCurrentTextColor());
    }

    @Test
    public void temperatureUnitChangeIsStoredShownAndPostedToHome() {
        // Registered before the screen opens so the post is caught, and unregistered in finally so
        // a failed assertion does not leave this instance subscribed for later tests.
        EventBus.getDefault().register(this);
        try {
            WeatherDefaultSettingActivity activity = openSettings();
            activity.findViewById(R.id.temperature_unit).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Item 0 of the unit dialog stores unit 0, shows the Fahrenheit label and posts an
            // event of type 2.
            shadowOf(dialog).clickOnItem(0);
            assertEquals(0, TemperatureFormatter.getTemperatureUnit(activity));
            assertEquals(activity.getString(R.string.temperature_unit_fahrenheit),
                    ((TextView) activity.findViewById(R.id.temper_unit)).getText().toString());
            assertEquals(2, received.type);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void reportTimeOutOfRangeIsRefusedAndInRangeIsStored() {
        WeatherDefaultSettingActivity activity = openSettings();
        // The picker dialog is bypassed by setting the field and calling the listener; 13:00 is
        // after the 11:59 limit named in the toast, so the morning time stays unset.
        activity.isMorningSelected = true;
        activity.timeSetListener.onTimeSet(null, 13, 0);
        assertEquals(activity.getString(R.string.time_picker_morning_before_tip, "11:59"), ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPrefs.getString(activity, "sp_key_weather_morning_time", ""));

        activity.isMorningSelected = false;
        // 21:05 is accepted for the evening, stored as hours and minutes and shown as a range
        // ending at 24:00.
        activity.timeSetListener.onTimeSet(null, 21, 5);
        assertEquals("21:05", SharedPrefs.getString(activity, "sp_key_weather_evening_time", ""));
        assertEquals("21:05~24:00", ((TextView) activity.findViewById(R.id.evening_time)).getText().toString());
    }

    @Test
    public void linksOpenTheBrowserAndRowsOpenTheirScreens() {
        // A handler is registered for exactly the policy link so the privacy row finds an activity
        // to start for its VIEW intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        String policy = "http://www.apps.example/policy/com_precise_weather_forecast/privacy.html";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(policy)), browser);
        WeatherDefaultSettingActivity activity = openSettings();

        activity.findViewById(R.id.privacy_and_policy).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(policy, link.getDataString());

        activity.findViewById(R.id.app_widget).performClick();
        assertEquals(AppwidgetGuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each click started one activity and nothing more is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutAppendsTheBuildInfoOnTheFourthTapOnly() {
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        TextView version = activity.findViewById(R.id.app_version);
        String first = version.getText().toString();
        // Six taps go past the fourth; the text must begin with the original followed by the build
        // line, and only one line break may have been added.
        for (int i = 0; i < 6; i++) {
            activity.onClickIcon(version);
        }
        String text = version.getText().toString();
        assertTrue(text.startsWith(first + "\nBuild "));
        assertEquals(1, text.split("\n").length - 1);
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactTextHasLiveLinks() {
        Activity activity = Robolectric.setupActivity(ContactUsActivity.class);
        TextView text = activity.findViewById(R.id.tv_contact_us);
        // The spans cover the whole text; at least one URLSpan plus a movement method means the
        // links respond to taps.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertTrue(links.length > 0);
        assertTrue(text.getMovementMethod() != null);
    }

    @Test
    public void widgetGuideShowsTheSplashLineOnlyWhenFlagged() {
        Activity guide = Robolectric.setupActivity(AppwidgetGuideActivity.class);
        assertEquals(View.GONE, guide.findViewById(R.id.guide_text_4).getVisibility());
        // The flag is read when the guide is created, so a second instance is needed to see it.
        SharedPrefs.putBoolean(guide, "sp_key_splash_is_show", true);
        guide = Robolectric.setupActivity(AppwidgetGuideActivity.class);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_text_4).getVisibility());
    }

    @Test
    public void feedPageLoadsTitlesItselfAndHandsOtherSchemesOut() {
        FeedInfoActivity activity = Robolectric.setupActivity(FeedInfoActivity.class);
        android.webkit.WebView feed = activity.findViewById(R.id.feed_web_view);
        // With no extras the feed page loads its fixed start address and takes its title from the
        // page.
        assertEquals("https://www.baidu.com/", shadowOf(feed).getLastLoadedUrl());
        shadowOf(feed).getWebChromeClient().onReceivedTitle(feed, "News");
        assertEquals("News", ((TextView) activity.findViewById(R.id.detail_title)).getText().toString());

        android.webkit.WebViewClient client = shadowOf(feed).getWebViewClient();
        // An https link stays in the web view, returning false; a market link is overridden and
        // handed out as a VIEW intent, which is recorded on the application rather than on the
        // activity.
        assertFalse(client.shouldOverrideUrlLoading(feed, "https://news.example/a"));
        assertTrue(client.shouldOverrideUrlLoading(feed, "market://details?id=x"));
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("market://details?id=x", out.getDataString());

        activity.findViewById(R.id.detail_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
