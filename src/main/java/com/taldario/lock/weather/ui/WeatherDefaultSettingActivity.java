/*
 * Builds the weather app's settings screen: switches for the report, the notification and alerts,
 * dialogs for the temperature and wind-speed units, 24-hour time pickers for the morning and
 * evening windows, and links to policy pages and other screens. Views are looked up and wired only
 * after onCreate returns. Each change is written to SharedPrefs, and some then go on to
 * WeatherNotifier, to the selected city's weather options or to the event bus. The shared
 * timeSetListener learns which window it is editing from isMorningSelected, which doClick sets
 * just before it opens the picker.
 */
package com.taldario.lock.weather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import clean.AppContextHolder;
import clean.AppInfo;
import clean.BusProvider;
import clean.LogFacade;
import clean.TemperatureFormatter;
import clean.WeatherEvent;
import clean.WeatherNotifier;
import clean.WeatherUtils;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.feedui.view.SettingsPreference;
import com.taldario.lock.weather.other.SharedPrefs;
import com.ruicb.commonwithres.utils.log.LoggerBundle;
import com.ruicb.commonwithres.weight.titlebar.CommonTitleBar;

import java.util.Locale;

public class WeatherDefaultSettingActivity extends Activity {
    private static final String TAG = WeatherDefaultSettingActivity.class.getSimpleName();

    TextView temperatureUnitText;
    TextView speedUnitText;
    /**
     * Index into temperatureUnits: 0 is Fahrenheit and 1 is Celsius, matching the array order
     * built in onCreate. It is also the preselected row in the unit dialog.
     */
    int temperatureUnitIndex = 0;
    int speedUnitIndex = 0;
    /**
     * Built in onCreate, not at the field, so getString runs on this activity's resources. Its
     * order must match the indexes that TemperatureFormatter stores.
     */
    String[] temperatureUnits;
    /**
     * The array order defines the stored speed index: 0 is mph and 1 is kph. The kph index also
     * sets distanceUnit in showUnitDialog.
     */
    String[] speedUnits = new String[]{AppContextHolder.getContext().getResources().getString(R.string.speed_mph),
            AppContextHolder.getContext().getResources().getString(R.string.speed_kph)};

    SettingsPreference reportPreference;

    SettingsPreference notifyPreference;

    SettingsPreference warnPreference;

    SettingsPreference chargingLockerPreference;

    SettingsPreference callShowPreference;

    TextView morningTimeText;
    TextView eveningTimeText;


    /**
     * Set by doClick before a picker opens and read later in timeSetListener, so one listener can
     * serve both the morning and the evening picker.
     */
    boolean isMorningSelected;

    TextView versionText;

    View reportLayout;

    View callShowLine;

    private View personalInformationView;
    private View userLicenseView;
    private View privacyPolicyView;
    private View personalServiceView;
    private View personalMoreDataView;

    @Override protected void onCreate(Bundle savedInstanceState) {
            // The fullscreen flag is set on the window before super.onCreate and setContentView,
            // ahead of the content being installed.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_setting_act);

        temperatureUnits = new String[]{getString(R.string.temperature_unit_fahrenheit),
                getString(R.string.temperature_unit_celsius)};

        // Defers initViews until the decor view runs its posted work, after onCreate has returned.
        // Until then every view field is null, so nothing here may touch the views.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initViews();
                    }
                });
            }
        });

        LogFacade.logCode(1121);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Finds the views, restores the three switches from SharedPrefs, then attaches listeners and
     * fills in the texts. Listeners are attached only after the stored states are applied, so
     * restoring a switch does not run its listener or rewrite the prefs.
     */
    private void initViews() {

        ((CommonTitleBar) findViewById(R.id.default_setting_title)).setLeftActionListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        finish();
                    }
                });

        reportLayout = findViewById(R.id.report_layout);
        notifyPreference = (SettingsPreference)findViewById(R.id.notify_preference);
        reportPreference = (SettingsPreference) findViewById(R.id.report_preference);
        warnPreference = (SettingsPreference) findViewById(R.id.warn_preference);
        chargingLockerPreference = (SettingsPreference) findViewById(R.id.preference_charging_locker);
        callShowPreference = (SettingsPreference) findViewById(R.id.preference_call_show);
        callShowLine = findViewById(R.id.preference_call_show_line);
        personalInformationView = findViewById(R.id.personal_information);
        userLicenseView = findViewById(R.id.user_license);
        privacyPolicyView = findViewById(R.id.privacy_and_policy);
        personalServiceView = findViewById(R.id.personal_service);
        personalMoreDataView = findViewById(R.id.personal_more_data);

        // All three switches default to on when nothing has been stored yet.
        notifyPreference.setCheckedImmediately(SharedPrefs.getBoolean(this, "sp_key_weather_is_show_notification", true));

        reportPreference.setCheckedImmediately(SharedPrefs.getBoolean(this, "sp_key_weather_is_show_report", true));
        warnPreference.setCheckedImmediately(SharedPrefs.getBoolean(this, "sp_key_weather_is_show_alert", true));

        reportPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the report off collapses reportLayout. Saving the flag before
                // refreshAlarms means the alarm refresh can read the new value.
                setViewVisible(reportLayout, isChecked);
                SharedPrefs.putBoolean(WeatherDefaultSettingActivity.this, "sp_key_weather_is_show_report", isChecked);
                WeatherNotifier.refreshAlarms(WeatherDefaultSettingActivity.this);
            }
        });

        notifyPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.putBoolean(WeatherDefaultSettingActivity.this, "sp_key_weather_is_show_notification", isChecked);
                // Saves the flag first, then removes or posts the ongoing weather notification to
                // match it.
                if (!isChecked) {
                    WeatherNotifier.cancelWeatherNotification(WeatherDefaultSettingActivity.this);
                }else {
                    WeatherNotifier.showWeatherNotification(WeatherDefaultSettingActivity.this);
                }
            }
        });

        warnPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.putBoolean(WeatherDefaultSettingActivity.this, "sp_key_weather_is_show_alert", isChecked);
            }
        });

        chargingLockerPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            }
        });
        findViewById(R.id.charging_locker_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        personalInformationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        personalMoreDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsActivity.start(WeatherDefaultSettingActivity.this);
            }
        });

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherUtils.openUrl(WeatherDefaultSettingActivity.this,
                        "http://www.apps.example/policy/com_precise_weather_forecast/privacy.html");
            }
        });
        personalServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherUtils.openUrl(WeatherDefaultSettingActivity.this,
                        "http://privacy.apps.example/policy/com_weather_locker/ALL/en/779/user_privacy.html");
            }
        });
        userLicenseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherUtils.openUrl(WeatherDefaultSettingActivity.this,
                        "http://www.apps.example/policy/com_precise_weather_forecast/user_privacy.html");
            }
        });
        // These four views are wired above but hidden here, so their click handlers do not run
        // while the views stay gone.
        personalInformationView.setVisibility(View.GONE);
        personalMoreDataView.setVisibility(View.GONE);
        callShowPreference.setVisibility(View.GONE);
        callShowLine.setVisibility(View.GONE);

        versionText = (TextView) findViewById(R.id.version_tv);
        temperatureUnitText = (TextView) findViewById(R.id.temper_unit);
        speedUnitText = (TextView) findViewById(R.id.speed_unit);
        morningTimeText = (TextView) findViewById(R.id.morning_time);
        eveningTimeText = (TextView) findViewById(R.id.evening_time);

        // refreshSettings reads reportPreference.isChecked(), so it must run after the stored
        // switch states have been applied above.
        refreshSettings();
        refreshTimeTexts();
    }

    /**
     * Reads the stored units into the index fields used by the dialogs and fills in the version
     * and unit texts. A negative stored index is clamped to 0 so that temperatureUnits[...] cannot
     * go out of bounds.
     */
    private void refreshSettings() {

        versionText.setText(String.format(Locale.US, getString(R.string.about_app_version), AppInfo.getVersionName()));
        temperatureUnitIndex = TemperatureFormatter.getTemperatureUnit(this);
        if (temperatureUnitIndex < 0) {
            temperatureUnitIndex = 0;
        }

        // Defaults to 1, which is kph in the speedUnits order.
        speedUnitIndex = SharedPrefs.getInt(this, "sp_key_weather_speed_index", 1);
        if (speedUnitIndex < 0) {
            speedUnitIndex = 0;
        }

        boolean reportEnabled = reportPreference.isChecked();
        setViewVisible(reportLayout, reportEnabled);
        temperatureUnitText.setText(temperatureUnits[temperatureUnitIndex]);
        // The shown speed label comes from WeatherUtils and not from speedUnits[speedUnitIndex].
        speedUnitText.setText(WeatherUtils.getSpeedUnit(this));

    }

    /**
     * Shows each window as a start time plus a fixed end. For example, the default morning text
     * "8:30~12:00" is 10 characters; 10 - 6 = 4, so only "8:30" is greyed. The 6 unstyled
     * characters are always the suffix "~12:00" or "~24:00".
     */
    private void refreshTimeTexts() {
        String morningTime = SharedPrefs.getString(this, "sp_key_weather_morning_time", "8:30");
        String eveningTime = SharedPrefs.getString(this, "sp_key_weather_evening_time", "20:00");
        morningTime += "~12:00";
        eveningTime += "~24:00";

        // Grey out the chosen start time, leaving the fixed end of the range unstyled
        SpannableString morningString = new SpannableString(morningTime);
        morningString.setSpan(new ForegroundColorSpan(Color.DKGRAY)
                , 0, morningTime.length() - 6
                , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString eveningString = new SpannableString(eveningTime);
        eveningString.setSpan(new ForegroundColorSpan(Color.DKGRAY)
                , 0, eveningTime.length() - 6
                , Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        morningTimeText.setText(morningString);
        eveningTimeText.setText(eveningString);
    }

    /**
     * Only calls setVisibility when the state actually differs. Hiding uses GONE, so the view also
     * gives up its space in the layout.
     */
    private void setViewVisible(View view, boolean show) {
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed here do nothing.
     */
    public void doClick(View v) {
        int id = v.getId();
        if (id == R.id.temperature_unit) {
            showUnitDialog(temperatureUnits, temperatureUnitIndex, true);
        } else if (id == R.id.wind_speed) {
            showUnitDialog(speedUnits, speedUnitIndex, false);
        } else if (id == R.id.morning_time_layout) {
            isMorningSelected = true;
            // An empty or missing stored time falls back to the same default that refreshTimeTexts
            // shows, so the picker opens on the displayed value.
            String time = SharedPrefs.getString(this, "sp_key_weather_morning_time", "");
            if (!"".equals(time)) {
                showTimePicker(time);
            } else {
                showTimePicker("8:30");
            }
        } else if (id == R.id.evening_time_layout) {
            isMorningSelected = false;
            String time = SharedPrefs.getString(this, "sp_key_weather_evening_time", "");
            if (!"".equals(time)) {
                showTimePicker(time);
            } else {
                showTimePicker("20:00");
            }
        } else if (id == R.id.privacy_Button) {
            String url = "http://privacy.apps.example/policy/com_weather_locker/ALL/en/629/privacy.html";
            openUrl(url);
        } else if (id == R.id.app_widget) {
            startActivity(new Intent(this, AppwidgetGuideActivity.class));
            // Logs a named debug event after the widget guide screen is started.
            LoggerBundle bundle = new LoggerBundle();
            bundle.putNameString("widget_guide_setting_click");
            LogFacade.debug(bundle);
        } else if (id == R.id.about_layout){
            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Parses an "H:MM" string into the picker's start value. For example, "20:00" splits into
     * ["20","00"], giving hour 20 and minute 0. Any input that does not split into exactly two
     * parts keeps 8:30. Parts that are not numbers make Integer.parseInt throw
     * NumberFormatException. The final true argument opens the picker in 24-hour mode.
     */
    private void showTimePicker(String time) {
        int hour = 8;
        int minute = 30;
        String[] parts = time.split(":");
        if (parts.length == 2) {
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        }

        TimePickerDialog dialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT
                , timeSetListener, hour, minute, true);
        dialog.show();
    }

    /**
     * Checks the picked hour against the window chosen in doClick. Morning must be 4 to 11,
     * evening 19 or later. A rejected pick shows a toast and returns before anything is saved or
     * alarms change. For example, 7:05 for the morning saves "7:05" and shows "7:05~12:00" with
     * "7:05" greyed.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (isMorningSelected) {
                if (hourOfDay < 4) {
                    Toast.makeText(WeatherDefaultSettingActivity.this
                            , getString(R.string.time_picker_morning_after_tip, "4:00")
                            , Toast.LENGTH_SHORT).show();
                    return;
                }
                if (hourOfDay >= 12) {
                    Toast.makeText(WeatherDefaultSettingActivity.this
                            , getString(R.string.time_picker_morning_before_tip, "11:59"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stored in the same "H:MM" form that showTimePicker parses back, with the hour
                // unpadded and the minute always two digits.
                SharedPrefs.putString(WeatherDefaultSettingActivity.this, "sp_key_weather_morning_time"
                        , hourOfDay + ":" + formatMinute(minute));
                // Rebuilds the label in the same way as refreshTimeTexts, so the text updates
                // without rereading the prefs.
                String morningTime = hourOfDay + ":" + formatMinute(minute) + "~12:00";
                SpannableString morningString = new SpannableString(morningTime);
                morningString.setSpan(new ForegroundColorSpan(Color.DKGRAY)
                        , 0, morningTime.length() - 6
                        , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                morningTimeText.setText(morningString);
            } else {
                if (hourOfDay < 19) {
                    Toast.makeText(WeatherDefaultSettingActivity.this
                            , getString(R.string.time_picker_evening_after_tip, "19:00"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (hourOfDay == 24) {
                    Toast.makeText(WeatherDefaultSettingActivity.this
                            , getString(R.string.time_picker_evening_before_tip, "23:59")
                            , Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only hours 19 to 23 reach this point from a 24-hour picker, so the stored
                // evening time always starts with a two-digit hour.
                SharedPrefs.putString(WeatherDefaultSettingActivity.this, "sp_key_weather_evening_time"
                        , hourOfDay + ":" + formatMinute(minute));
                String eveningTime = hourOfDay + ":" + formatMinute(minute) + "~24:00";
                SpannableString eveningString = new SpannableString(eveningTime);
                eveningString.setSpan(new ForegroundColorSpan(Color.DKGRAY)
                        , 0, eveningTime.length() - 6
                        , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                eveningTimeText.setText(eveningString);
            }

            // Reached only after a valid time was saved. It tells WeatherNotifier which of the two
            // alarms to reschedule.
            WeatherNotifier.updateAlarmTimes(isMorningSelected, WeatherDefaultSettingActivity.this);
        }
    };

    /**
     * Pads the minute to two digits. For example, 5 gives "05", 0 gives "00" and 30 gives "30".
     */
    private String formatMinute(int minute) {
        if (minute == 0) {
            return "00";
        }
        if (minute < 10) {
            return "0" + minute;
        }
        return "" + minute;
    }

    private void openUrl(String url) {
        WeatherUtils.openUrl(this, url);
    }

    /**
     * Shows a single-choice list with index preselected. The picked position is stored as the unit
     * index, so items must be in the same order as the stored indexes. The same handler serves
     * both units, branching on isTemperatureUnit.
     */
    private void showUnitDialog(final String[] items, int index, final boolean isTemperatureUnit) {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (isTemperatureUnit) {
                            temperatureUnitIndex = which;
                            TemperatureFormatter.setTemperatureUnit(WeatherDefaultSettingActivity.this, which);

                            // Also copies the new unit onto the weather options of the city
                            // returned by loadSelectedCity, when there is one. With no selected
                            // city, only the preference changes.
                            WeatherModel model = WeatherManager.CityStore.loadSelectedCity(WeatherDefaultSettingActivity.this);
                            if (model != null) {
                                model.getWeather().getOptions().temperatureUnit = which;
                            }

                            temperatureUnitText.setText(items[which]);
                        } else {
                            // Keeps the field in step with the prefs, so reopening the dialog
                            // preselects the new choice without a refresh.
                            speedUnitIndex = which;
                            SharedPrefs.putInt(WeatherDefaultSettingActivity.this, "sp_key_weather_speed_index", which);
                            WeatherModel model = WeatherManager.CityStore.loadSelectedCity(WeatherDefaultSettingActivity.this);
                            if (model != null) {
                                model.getWeather().getOptions().windUnit = which;
                                // Choosing kph (index 1) also sets distanceUnit to 1. Any other
                                // choice sets it to 0.
                                if (which == 1) {
                                    model.getWeather().getOptions().distanceUnit = 1;
                                } else {
                                    model.getWeather().getOptions().distanceUnit = 0;
                                }
                            }

                            // Here the label is set from the dialog's items, while refreshSettings
                            // sets it from WeatherUtils.getSpeedUnit.
                            speedUnitText.setText(items[which]);
                        }

                        // Notify listeners that the display units changed
                        WeatherEvent event = new WeatherEvent();
                        // Posts a WeatherEvent with type 2 on the shared bus for either unit
                        // change, after the prefs and the model have already been updated.
                        event.type = 2;
                        BusProvider.getInstance(WeatherDefaultSettingActivity.this).getBus().post(event);

                        // Dismisses on the first tap, so one selection both applies the unit and
                        // closes the dialog.
                        dialog.dismiss();
                    }
                }).show();
    }

}
