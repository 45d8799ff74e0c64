/*
 * Shows a morning or evening weather card as a floating system window near the top of the screen,
 * then removes it through messages on a main-thread Handler. ensureWindow must run first, because
 * it fills the static windowManager and layoutParams used by the show methods, the click listeners
 * and the handler. Once a card is added, a post delayed by 5 s sends message 1 or 2, which fades
 * the window in alpha steps and then removes it; dismiss sends 3 or 4 instead, which remove it
 * with no fade. showScheduled uses the clock and a once-a-day stamp to decide which card, if any,
 * is due.
 */
package com.taldario.lock.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import clean.AppContextHolder;
import clean.AppIntentFactory;
import clean.DisplayUtils;
import clean.TemperatureFormatter;
import clean.WeatherIconResolver;
import clean.WeatherUtils;

import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.SwipeLayout;
import com.taldario.lock.weather.ui.WeatherModel;

import java.util.Calendar;

public class NotificationWindow {
    static int spacing;
    /**
     * Milliseconds between fade steps; each step lowers alpha by 0.01.
     */
    static int fadeDelay = 16;
    static int windowHeight;
    static int screenWidth;
    static int sideMargin;
    static int windowTop;

    /**
     * Each show call replaces the stored view, and the handler sets it to null after removing the
     * window.
     */
    static View morningView, eveningView;

    static android.view.WindowManager windowManager;
    /**
     * One LayoutParams object is shared by both cards. ensureWindow builds a new one on every show
     * call, so each card starts at the default alpha of 1.0.
     */
    static android.view.WindowManager.LayoutParams layoutParams;

    private static String TAG = NotificationWindow.class.getSimpleName();

    static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //起床
                    if (morningView != null) {
                        // The fade runs only while the inner content's left edge is still at 0.
                        // Once the content has moved, or when there are no layoutParams, the else
                        // branch removes the window at once.
                        if (layoutParams != null && morningView.findViewById(R.id.content_morning).getLeft() == 0) {

                            // Starting from 1.0, about 99 steps of 0.01 bring alpha below 0.02,
                            // roughly 1.6 s at 16 ms per step plus message latency.
                            layoutParams.alpha -= 0.01;
                            try {
                                windowManager.updateViewLayout(morningView, layoutParams);
                            } catch (Exception ex) {
                                // A failed update forces alpha to 0.01, so the check below removes
                                // the window while handling this same message.
                                layoutParams.alpha = 0.01f;
                                ex.printStackTrace();
                            }
                            if (layoutParams.alpha >= 0.02f) {
                                handler.sendEmptyMessageDelayed(1, fadeDelay);
                            } else {
                                windowManager.removeViewImmediate(morningView);
                                morningView = null;
                                // This follow-up message finds morningView null and reaches
                                // removeCallbacksAndMessages(null). That call clears every pending
                                // message and runnable on the handler, including any queued for
                                // the evening card.
                                handler.sendEmptyMessageDelayed(1, fadeDelay);
                            }

                        } else {
                            // ensureWindow sets windowManager just before layoutParams, so
                            // windowManager can be null only when layoutParams is null too.
                            if (windowManager == null) {
                                ensureWindow(AppContextHolder.getContext());
                            }
                            windowManager.removeViewImmediate(morningView);
                            morningView = null;
                        }

                    } else {
                        handler.removeCallbacksAndMessages(null);
                    }

                    break;
                case 2: //睡觉
                    if (eveningView != null) {
                        // When the evening content has been swiped aside, the window is removed
                        // at once, as in the morning branch.
                        if (eveningView.findViewById(R.id.content_evening).getLeft() == 0) {
                            if (layoutParams != null) {

                                // Same fade as message 1: alpha drops by 0.01 every fadeDelay ms
                                // until it falls below 0.02, and then the window is removed.
                                layoutParams.alpha -= 0.01;
                                try {
                                    windowManager.updateViewLayout(eveningView, layoutParams);
                                } catch (Exception ex) {
                                    layoutParams.alpha = 0.01f;
                                    ex.printStackTrace();
                                }

                                if (layoutParams.alpha >= 0.02f) {
                                    handler.sendEmptyMessageDelayed(2, fadeDelay);
                                } else {
                                    windowManager.removeViewImmediate(eveningView);
                                    eveningView = null;
                                    handler.sendEmptyMessageDelayed(2, fadeDelay);
                                }
                            } else {
                                if (windowManager == null) {
                                    ensureWindow(AppContextHolder.getContext());
                                }
                                windowManager.removeViewImmediate(eveningView);
                                eveningView = null;
                            }
                        } else {
                            windowManager.removeViewImmediate(eveningView);
                            eveningView = null;
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null);
                    }
                    break;
                case 3: //起床立即
                    // Messages 3 and 4 come from dismiss and remove the card with no fade. Both
                    // branches remove it; the second first makes sure windowManager exists.
                    if (morningView != null) {
                        if (layoutParams != null) {
                            windowManager.removeViewImmediate(morningView);
                            morningView = null;
                        } else {
                            if (windowManager == null) {
                                ensureWindow(AppContextHolder.getContext());
                            }
                            windowManager.removeViewImmediate(morningView);
                            morningView = null;
                        }

                    } else {
                        handler.removeCallbacksAndMessages(null);
                    }
                    break;
                case 4: //睡觉立即
                    if (eveningView != null) {
                        if (layoutParams != null) {
                            windowManager.removeViewImmediate(eveningView);
                            eveningView = null;
                        } else {
                            if (windowManager == null) {
                                ensureWindow(AppContextHolder.getContext());
                            }
                            windowManager.removeViewImmediate(eveningView);
                            eveningView = null;
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null);
                    }
                    break;
            }

        }

    };


    private static void ensureWindow(Context context) {
        // Sizes are computed once per process and cached in the statics, with windowTop doubling
        // as the flag. If dpToPx gives 108 px for 36 dp, sideMargin is 36 px, and a screen 1080 px
        // wide gets a window 1008 px wide.
        if (windowTop == 0) {
            windowTop = DisplayUtils.dpToPx(context, 36);
            sideMargin = windowTop / 3;
            windowHeight = DisplayUtils.dpToPx(context, 120);
        }

        if (screenWidth == 0) {
            // Measured only on the first call, so later calls reuse that width even if the display
            // width has since changed.
            screenWidth = DisplayUtils.getScreenWidth(context);
        }

        int windowWidth = screenWidth - sideMargin * 2;
        Context appContext = context.getApplicationContext();
        windowManager = (android.view.WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        // layout params.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            // Above N the window type is TYPE_APPLICATION_OVERLAY from O on and TYPE_SYSTEM_ALERT
            // before it; KitKat through N use TYPE_TOAST.
            layoutParams = new android.view.WindowManager.LayoutParams(
                    windowWidth, windowHeight,
                    0, windowTop,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    PixelFormat.TRANSLUCENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            layoutParams = new android.view.WindowManager.LayoutParams(
                    windowWidth, windowHeight,
                    0, windowTop,
                    android.view.WindowManager.LayoutParams.TYPE_TOAST,
                    android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    PixelFormat.TRANSLUCENT);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layoutParams = new android.view.WindowManager.LayoutParams(
                    windowWidth, windowHeight,
                    0, windowTop,
                    android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                    PixelFormat.TRANSLUCENT);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutParams = new android.view.WindowManager.LayoutParams(
                    windowWidth, windowHeight,
                    0, windowTop,
                    android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                    PixelFormat.TRANSLUCENT);
        }
        // The four branches cover every SDK level, so layoutParams is always set by now. With TOP
        // gravity, the y value windowTop moves the card down from the top edge, and x 0 keeps it
        // centered.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // This assignment replaces the flags passed to the constructor rather than adding to them,
        // so only these two remain. Touches outside the card pass to the windows behind it, and
        // the card never takes focus.
        layoutParams.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    public static void showMorning(final Context context) {
        // Builds fresh LayoutParams, so the alpha left by an earlier fade does not carry over.
        ensureWindow(context);
        if (spacing == 0) {
            spacing = DisplayUtils.dpToPx(context, 3);
        }

        // A new view replaces any earlier reference; the cast that follows requires the layout's
        // root to be a SwipeLayout.
        morningView = LayoutInflater.from(context).inflate(R.layout.morning_notify, null);
        ((SwipeLayout) morningView).isMorning = true;
        // A tap opens the splash screen with extras naming the event, source and card type. It
        // also cancels every pending handler message, so no fade or removal follows, and removes
        // the window directly while morningView keeps its reference.
        morningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent clickIntent = AppIntentFactory.splashIntent();
                clickIntent.putExtra("name", "morning_evening_news_click");
                clickIntent.putExtra("flag", "window");
                clickIntent.putExtra("type", "morning");
                AppContextHolder.getContext().startActivity(clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                if (windowManager == null) {
                    ensureWindow(context);
                }

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                if (morningView != null && morningView.getParent() != null) {
                    windowManager.removeViewImmediate(morningView);
                }

            }
        });

        // With no cached model, or no forecast from today on, the window is shown with the
        // layout's default content.
        WeatherModel model = WeatherManager.CityStore.loadSelectedCity(context);
        WeatherUtils.applyUnits(model, context);
        // The index check keeps get(fromPosition) from reading past the end of the daily forecast
        // list.
        if (model != null && WeatherUtils.findTodayStartIndex(model.getWeatherInfo()) < model.getWeatherInfo().getDailyForecasts().size()) {
            int fromPosition = WeatherUtils.findTodayStartIndex(model.getWeatherInfo());

            ImageView imageView = morningView.findViewById(R.id.weather_status);
            imageView.setImageResource(WeatherIconResolver.getIconResource(context, context.getResources(), model.getWeatherInfo().getDailyForecasts().get(fromPosition).getIconCode()));

            String tempUnit = context.getResources().getString(R.string.temperature_unit_symbol);
            // Low comes first, then "~", then high, each followed by the unit symbol.
            String todayTemp = TemperatureFormatter.formatTemperature(context, model.getWeatherInfo().getDailyForecasts().get(fromPosition).getLowTemp()) + tempUnit +
                    "~" + TemperatureFormatter.formatTemperature(context, model.getWeatherInfo().getDailyForecasts().get(fromPosition).getHighTemp()) + tempUnit;

            TextView greetTv = morningView.findViewById(R.id.morning_greet);
            // The text is the greeting, the condition name, a space, then the range. With a
            // formatted low of 12, a high of 20 and a unit symbol of °, the range reads 12°~20°.
            greetTv.setText(context.getString(R.string.good_morning_notification) + WeatherUtils.getConditionName(context, model.getWeatherInfo().getDailyForecasts().get(fromPosition).getIconCode()) + " " + todayTemp);

            TextView weatherSummary = morningView.findViewById(R.id.weather_summary);
            // true selects the morning text; showEvening passes false.
            weatherSummary.setText(WeatherUtils.buildNotificationText(context, model, true));

        }
        // Must follow ensureWindow, which supplies both windowManager and layoutParams.
        windowManager.addView(morningView, layoutParams);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // After 5 s, message 1 starts the fade; a tap before then clears both this runnable and
        // that message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 5000L);


    }

    public static void showEvening(final Context context) {
        ensureWindow(context);
        if (spacing == 0) {
            spacing = DisplayUtils.dpToPx(context, 3);
        }

        // Mirrors showMorning, with the evening layout, greeting and summary flag false; message 2
        // handles the fade.
        eveningView = LayoutInflater.from(context).inflate(R.layout.evening_notify, null);
        ((SwipeLayout) eveningView).isMorning = false;
        eveningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent clickIntent = AppIntentFactory.splashIntent();
                clickIntent.putExtra("name", "morning_evening_news_click");
                clickIntent.putExtra("flag", "window");
                clickIntent.putExtra("type", "evening");
                AppContextHolder.getContext().startActivity(clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                if (windowManager == null) {
                    ensureWindow(context);
                }

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                if (eveningView != null && eveningView.getParent() != null) {
                    windowManager.removeViewImmediate(eveningView);
                }

            }
        });

        WeatherModel model = WeatherManager.CityStore.loadSelectedCity(context);
        WeatherUtils.applyUnits(model, context);
        if (model != null && WeatherUtils.findTodayStartIndex(model.getWeatherInfo()) < model.getWeatherInfo().getDailyForecasts().size()) {
            int fromPosition = WeatherUtils.findTodayStartIndex(model.getWeatherInfo());

            ImageView imageView = eveningView.findViewById(R.id.weather_status);
            imageView.setImageResource(WeatherIconResolver.getIconResource(context, context.getResources(), model.getWeatherInfo().getDailyForecasts().get(fromPosition).getIconCode()));

            String tempUnit = context.getResources().getString(R.string.temperature_unit_symbol);
            String todayTemp = TemperatureFormatter.formatTemperature(context, model.getWeatherInfo().getDailyForecasts().get(fromPosition).getLowTemp()) + tempUnit +
                    "~" + TemperatureFormatter.formatTemperature(context, model.getWeatherInfo().getDailyForecasts().get(fromPosition).getHighTemp()) + tempUnit;

            TextView greetTv = eveningView.findViewById(R.id.evening_greet);
            greetTv.setText(context.getString(R.string.good_evening_notification) + WeatherUtils.getConditionName(context, model.getWeatherInfo().getDailyForecasts().get(fromPosition).getIconCode()) + " " + todayTemp);

            TextView weatherSummary = eveningView.findViewById(R.id.weather_summary);
            weatherSummary.setText(WeatherUtils.buildNotificationText(context, model, false));

        }


        // The card stays fully visible for 5 s before message 2 begins its fade.
        windowManager.addView(eveningView, layoutParams);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 5000L);
    }
    public static void dismiss(boolean morning) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // After 100 ms, message 3 or 4 removes the matching card at once. If that card is already
        // gone, the handler clears all its pending work instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (morning) {
                    handler.sendEmptyMessage(3);
                }else{
                    handler.sendEmptyMessage(4);
                }

            }
        }, 100L);
    }

    public static void showScheduled(Context context) {
        try {
            // Blocks the calling thread for 400 ms before the clock is read.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, so 08:15 gives 495. In the day stamp below, Calendar months
        // count from 0, so month * 31 + date stays between 1 and 371, below the 372 added per
        // year, and no two days share a stamp.
        int currentMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Day stamp so each window is shown at most once a day.
        int today = now.get(Calendar.YEAR) * 372 + now.get(Calendar.MONTH) * 31 + now.get(Calendar.DATE);

        // These values are compared with currentMinutes, so they are minutes since midnight; the
        // default -1 keeps the matching card from ever showing.
        int morningTime = SharedPrefs.getInt(context, "sp_key_morning_alarm_time", -1);
        int eveningTime = SharedPrefs.getInt(context, "sp_key_evening_alarm_time", -1);

        // Morning is due from its set time until 720, which is noon; with morningTime 420 and the
        // clock at 495, the morning card shows. This branch is tested first, so when it matches
        // the evening branch is skipped.
        if (morningTime >= 0 && currentMinutes >= morningTime && currentMinutes < 720) {
            int lastMorningShowTime = SharedPrefs.getInt(context, "sp_key_morning_alarm_window_show_time", 0);
            if (today != lastMorningShowTime) {
                NotificationWindow.showMorning(context);
                // The stamp is saved only after showMorning returns, so an exception while showing
                // leaves the card due again.
                SharedPrefs.putInt(context, "sp_key_morning_alarm_window_show_time", today);
            }
        } else if (eveningTime >= 0 && currentMinutes >= eveningTime && currentMinutes < 1440) {
            // Reached only when the morning branch fails. 1440 is the number of minutes in a day,
            // so the upper bound always holds; with eveningTime 1200 the card is due from 20:00
            // until midnight.
            int lastEveningShowTime = SharedPrefs.getInt(context, "sp_key_evening_alarm_window_show_time", 0);
            if (today != lastEveningShowTime) {
                NotificationWindow.showEvening(context);
                SharedPrefs.putInt(context, "sp_key_evening_alarm_window_show_time", today);
            }
        }
    }
}
