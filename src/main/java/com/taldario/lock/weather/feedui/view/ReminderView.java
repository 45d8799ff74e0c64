/*
 * Shows a short weather reminder over the weather screen, lets the user toggle it, and hides it
 * again after a delay. updateWeather turns a WeatherInfo into reminder text through
 * WeatherReminder, or builds a fallback line from condition and temperature. A new reminder is
 * shown and the hide timer restarts. scheduleHide posts one shared hide Runnable on a main-thread
 * Handler, and each click on either button cancels or restarts that timer. A pulsing icon draws
 * attention until the first click, which records in SharedPrefs that the icon was seen. Text
 * longer than five lines is cut with "..." once it has been laid out.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import clean.LogFacade;
import clean.TemperatureFormatter;
import clean.ConfigDataHolder;
import clean.WeatherReminder;
import clean.WeatherUtils;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.other.SharedPrefs;
import com.ruicb.commonwithres.utils.log.LoggerBundle;

public class ReminderView extends FrameLayout {

    private static final String TAG = ReminderView.class.getSimpleName();

    private Button reminderButton;
    private Button confirmButton;
    private TextView reminderText;
    private ImageView reminderIcon;
    private Context context;
    /**
     * True after show and false after hide; both click handlers read it to decide which way to
     * toggle the reminder text.
     */
    private boolean isVisibleFlag;
    /**
     * Bound to the main looper, so hideRunnable always runs on the UI thread, whichever thread
     * posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable hideRunnable;
    private String currentText;
    /**
     * Set only by the forced branch of scheduleHide and never cleared in this class; the
     * non-forced branch ignores it.
     */
    private boolean isScheduled = false;
    private WeatherInfo weatherData;

    public ReminderView(Context context) {
        super(context);
        init(context, null);
    }

    public ReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ReminderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflates into this FrameLayout itself, so bindViews can find the children by id right
        // afterwards.
        inflate(context, R.layout.reminder_layout, this);
        bindViews();
        // One shared instance, so removeCallbacks in scheduleHide and in the click handlers can
        // cancel a hide posted earlier.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void startIconAnimation() {
        // The pulse runs only once the share-guide flag is set, and only until a click records
        // that the icon was shown; both flags default to false.
        if (!SharedPrefs.getBoolean(getContext(), "sp_key_index_share_guide", false)){
            return;
        }
        if (!SharedPrefs.getBoolean(getContext(), "sp_key_reminder_icon_show", false)) {
            reminderIcon.setVisibility(VISIBLE);
            AnimationSet animationSet = new AnimationSet(true);
            // Scales from 1.0 to 1.4 about the icon's center while fading from full alpha to 0.3.
            // With REVERSE and INFINITE repeat, each half swing lasts 800 ms, so one full pulse
            // takes 1.6 s.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f,
                    1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF
                    , 0.5f);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            animationSet.addAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(800);
            animationSet.setInterpolator(new AccelerateInterpolator());
            reminderIcon.startAnimation(animationSet);
        }
    }


    private void bindViews() {
        reminderButton = (Button) findViewById(R.id.reminder_button);
        reminderText = (TextView) findViewById(R.id.reminder_text);
        reminderIcon = (ImageView)findViewById(R.id.reminder_icon);
        // Placeholder greeting shown until updateWeather supplies a reminder; as currentText it is
        // also the first value a reminder is compared against.
        currentText = new StringBuilder()
                .append("主人 , ")
                .append("你好").toString();
        reminderText.setText(currentText);

        confirmButton = (Button)findViewById(R.id.reminder_button_true);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerBundle loggerBundle = new LoggerBundle();
                loggerBundle.putNameString("morning_evening_news_click");
                loggerBundle.putFlagString("window");
                // weatherData stays null until updateWeather runs, so an early click logs no
                // style.
                if (null != weatherData){
                    loggerBundle.putStyleString(String.valueOf(weatherData.getCurrent().getIconCode()));
                }
                // Toggles the text. A visible reminder is hidden and its pending auto-hide
                // dropped; a hidden one is shown and the timer restarted.
                if (isVisibleFlag) {
                    hide();
                    loggerBundle.putTypeString("hide");
                    handler.removeCallbacks(hideRunnable);
                } else {
                    show();
                    loggerBundle.putTypeString("show");
                    scheduleHide(false);
                }
                LogFacade.debug(loggerBundle);
                // Any click dismisses the attention icon for good. The saved flag stops
                // startIconAnimation and makes scheduleHide keep the icon hidden.
                reminderIcon.clearAnimation();
                reminderIcon.setVisibility(View.INVISIBLE);
                SharedPrefs.putBoolean(getContext(), "sp_key_reminder_icon_show",true);
            }
        });
        // Same toggle, logging and icon dismissal as the confirm button.
        reminderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerBundle loggerBundle = new LoggerBundle();
                loggerBundle.putNameString("morning_evening_news_click");
                loggerBundle.putFlagString("window");
                if (null != weatherData){
                    loggerBundle.putStyleString(String.valueOf(weatherData.getCurrent().getIconCode()));
                }
                if (isVisibleFlag) {
                    hide();
                    loggerBundle.putTypeString("hide");
                    handler.removeCallbacks(hideRunnable);
                } else {
                    show();
                    loggerBundle.putTypeString("show");
                    scheduleHide(false);
                }
                LogFacade.debug(loggerBundle);
                reminderIcon.clearAnimation();
                reminderIcon.setVisibility(View.INVISIBLE);
                SharedPrefs.putBoolean(getContext(), "sp_key_reminder_icon_show",true);
            }
        });
        // Runs during construction, right after the icon view is bound.
        startIconAnimation();
    }

    /**
     * A null reminder puts fallback text in place, as currentText, without changing visibility or
     * the timer. A new, different reminder is truncated, shown and rescheduled. The same text again
     * does nothing.
     */
    public ReminderView updateWeather(WeatherInfo weatherInfo) {
        String text = WeatherReminder.getWeatherReminder(context, weatherInfo);
        // Stored even when no reminder text comes back, so click logs can read its icon code.
        weatherData = weatherInfo;
        if (text == null) {
            // Fallback line from the current condition and the temperature with its unit. It is
            // set directly, without the five-line cut, and needs weatherInfo and its current data
            // to be non-null.
            StringBuilder builder = new StringBuilder()
                    .append(context.getString(R.string.now_weather_text_frag))
                    .append(WeatherUtils.getConditionText(context, weatherInfo))
                    .append(context.getString(R.string.temp_number_frag))
                    .append(TemperatureFormatter.formatTemperatureWithUnit(context, weatherInfo.getCurrent().getTemperature(), true))
                    .append(" .");
            currentText = builder.toString();
            reminderText.setText(currentText);
            return this;
        }
        // currentText keeps the full text, not the cut one on screen, so a repeated reminder still
        // matches after truncation.
        if (!currentText.equals(text)) {
            setMaxEllipsize(text);
            currentText = text;
            show();
            scheduleHide(false);
        }
        return this;
    }


    public ReminderView show() {
        reminderText.setVisibility(View.VISIBLE);
        isVisibleFlag = true;
        return this;
    }

    public ReminderView hide() {
        reminderText.setVisibility(INVISIBLE);
        isVisibleFlag = false;
        return this;
    }

    // With force set, the hide is only scheduled once; otherwise it is rescheduled each call.
    public ReminderView scheduleHide(boolean force) {
        // Default delay of 300000 ms, five minutes. It is kept when the configured refresh
        // interval is missing or is not a whole number.
        int interval = 300000;
        if (force) {
            if (!isScheduled) {
                handler.removeCallbacks(hideRunnable);
                try {
                    // The configured value is taken as milliseconds for postDelayed; any exception
                    // while reading or parsing it leaves the default.
                    interval = Integer.parseInt(ConfigDataHolder.getConfigData().getRefreshInterval());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.postDelayed(hideRunnable, interval);
                isScheduled = true;
            }
        } else {
            // Cancels any pending hide first, so repeated calls restart the countdown rather than
            // stack several hides.
            handler.removeCallbacks(hideRunnable);
            try {
                interval = Integer.parseInt(ConfigDataHolder.getConfigData().getRefreshInterval());
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(hideRunnable, interval);
        }
        // Once the icon has been dismissed, each scheduling also keeps it stopped and hidden.
        if (SharedPrefs.getBoolean(getContext(), "sp_key_reminder_icon_show", false)){
            reminderIcon.clearAnimation();
            reminderIcon.setVisibility(View.INVISIBLE);
        }
        return this;
    }

    // Cuts the text to five lines, ending it with "..." when it is longer.
    public void setMaxEllipsize(final String text) {
        final String endTrim = "...";
        this.reminderText.setText(text);
        // Line counts are known only after layout, so the check waits for a global layout pass.
        this.reminderText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = ReminderView.this.reminderText.getLineCount();
                if (lineCount > 5) {
                    // Example: if the fifth line (index 4) ends at character 120, end is 117 and
                    // the text becomes the first 117 characters plus "...", so the cut ends inside
                    // five lines.
                    int end  = ReminderView.this.reminderText.getLayout().getLineEnd(4) - endTrim.length();
                    // Setting the shorter text causes another layout pass. The listener checks
                    // again and stays registered until five or fewer lines are counted.
                    ReminderView.this.reminderText.setText(text.subSequence(0, end) + endTrim);
                } else {
                    removeLayoutListener(ReminderView.this.reminderText.getViewTreeObserver(), this);
                    return;
                }
            }
        });
    }

    private void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer == null) {
            return;
        }
        // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older releases have only
        // the earlier name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeGlobalOnLayoutListener(listener);
        } else {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

}
