/*
 * Lets the user choose the temperature unit and search for and select a weather city, switching
 * between a settings panel and a search panel on one screen. Search text goes through searchCity
 * to WeatherManager, whose callback fills the shared cities list that CityAdapter renders. Tapping
 * a row persists the choice, refreshes the city label and fades back to settings. Panel changes
 * run through showQueryPanel and showSettingPanel, which share the transitioning flag so only one
 * fade runs at a time. A global layout listener keeps keyboardShown current, and showKeyboard,
 * hideKeyboard and dispatchTouchEvent all read that flag.
 */
package com.taldario.lock.weather.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import clean.LogFacade;
import clean.ServiceHelper;
import clean.TemperatureFormatter;
import clean.WidgetSettings;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.other.WindowUtils;
import com.valtelio.commonui.views.SafeEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherSettingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private WeatherManager weatherManager;
    private InputMethodManager inputMethodManager;
    private CommonTitleBar titleBar;

    private ListView cityListView;
    private TextView resultSummary;
    private View queryingView;
    private ProgressBar progressBar;
    private View settingLayout;
    private View queryLayout;
    private View searchLayout;
    private View searchCancelButton;

    private View celsiusView;
    private View fahrenheitView;
    private SafeEditText searchEdit;
    private CityAdapter cityAdapter;
    private TextView cityText;


    /**
     * Passed to setResult on title-bar back; nothing in this class reassigns it, so it stays
     * RESULT_CANCELED.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    /**
     * Reused on every down-press in dispatchTouchEvent to hold the search bar's visible rectangle.
     */
    private Rect visibleFrame = new Rect();
    /**
     * Written only by the global layout listener from the visible-frame height; showKeyboard and
     * hideKeyboard decide whether to act from it, so a stale value makes them skip their work.
     */
    private boolean keyboardShown = false;
    /**
     * The "extra_from" intent value, -1 when absent; 0 and 2 open straight into the search panel,
     * and 0 also adds an extra log code when a city is selected.
     */
    private int fromSource;

    /**
     * Current search results, shared by the search callback, the adapter and onItemClick; replaced
     * wholesale on each successful search and emptied by clearCities.
     */
    private List<CityLocation> cities = new ArrayList<>();

    private static final CityLocation emptyCity = CityLocation.fromCityName(null);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowUtils.setTranslucentStatus(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_setting_activity);
        cityListView = findViewById(R.id.weather_city_list);
        weatherManager = WeatherManager.getInstance();
        cityAdapter = new CityAdapter(this);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(this);

        resultSummary = findViewById(R.id.result_summary);
        queryingView = findViewById(R.id.querying);
        progressBar = findViewById(R.id.progress_bar);

        celsiusView = findViewById(R.id.celsius);
        fahrenheitView = findViewById(R.id.fahrenheit);
        // Highlights the stored unit before any click; 1 marks the Celsius view and 0 the
        // Fahrenheit view, matching the values onClick writes.
        updateUnitSelection(TemperatureFormatter.getTemperatureUnit(this));
        // Has to run after setContentView, because it looks up parent_layout.
        setupKeyboardListener();
        findViewById(R.id.celsius_layout).setOnClickListener(this);
        findViewById(R.id.fahrenheit_layout).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);

        settingLayout = findViewById(R.id.setting_layout);
        queryLayout = findViewById(R.id.query_layout);
        searchLayout = findViewById(R.id.search_layout);

        searchEdit = findViewById(R.id.search_edit);
        searchCancelButton = findViewById(R.id.search_cancel_btn);

        // Search, send and an Enter key event all start a search with the raw field text;
        // returning true consumes the action.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String cityName = searchEdit.getText().toString();
                    searchCity(cityName);
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the hint and hides the cancel button; non-empty text shows
                // it only while the field has focus, so text that changes while unfocused leaves
                // it hidden.
                if (TextUtils.isEmpty(s)) {
                    searchEdit.setHint(R.string.query_hint);
                    updateCancelButton(View.INVISIBLE);
                } else {
                    if (searchEdit.hasFocus()) {
                        updateCancelButton(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Works with the text watcher: gaining focus with text present shows cancel, and
                // losing focus always hides it.
                if (hasFocus) {
                    String text = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        updateCancelButton(View.VISIBLE);
                    }
                } else {
                    updateCancelButton(View.INVISIBLE);
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra("extra_from", -1);
            // Sources 0 and 2 skip the settings panel; the focus and keyboard request is posted to
            // run 300 ms later instead of inside onCreate.
            if (fromSource == 0 || fromSource == 2) {
                settingLayout.setVisibility(View.GONE);
                queryLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchEdit.requestFocus();
                        showKeyboard();
                    }
                }, 300);

            }
        }

        // Title-bar back always finishes the activity, even from the search panel, unlike the
        // hardware Back key handled in onKeyDown.
        titleBar = findViewById(R.id.superlock_title_bar);
        titleBar.setOnTitleBarBackListener(new CommonTitleBar.TitleBarBackListener() {
            @Override
            public void onBackClick() {
                setResult(resultCode);
                WeatherSettingActivity.this.finish();
            }
        });

        cityText = findViewById(R.id.preference_weather_city);
        findViewById(R.id.weather_city_layout).setOnClickListener(this);

        // Fills the city label from the saved selection before the screen is first shown.
        refreshCurrentCity();
        if ("".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            findViewById(R.id.img_weather_arrow).setRotation(180);
            searchEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * The click listener is attached only while the button is visible and removed otherwise, so
     * onClick receives search_cancel_btn only from a visible button.
     */
    private void updateCancelButton(int visibility) {
        searchCancelButton.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            searchCancelButton.setOnClickListener(null);
        } else {
            searchCancelButton.setOnClickListener(this);
        }
    }

    /**
     * Both flags are set on each call, so 0 or 1 selects exactly one view and any other value
     * deselects both.
     */
    private void updateUnitSelection(int unit) {
        celsiusView.setSelected(unit == 1);
        fahrenheitView.setSelected(unit == 0);
    }

    @Override
    public void onClick(View view) {
        // Each unit tap stores the unit, updates the highlight and logs code 1045; cancel clears
        // both the text and the results; the city row logs 1046 and opens the search panel.
        int id = view.getId();
        if (id == R.id.search) {
            searchCity(searchEdit.getText().toString());
        } else if (id == R.id.celsius_layout) {
            TemperatureFormatter.setTemperatureUnit(this, 1);
            updateUnitSelection(1);
            LogFacade.logCodeFrom(getApplicationContext(), 1045);
        } else if (id == R.id.fahrenheit_layout) {
            TemperatureFormatter.setTemperatureUnit(this, 0);
            updateUnitSelection(0);
            LogFacade.logCodeFrom(getApplicationContext(), 1045);
        } else if (id == R.id.search_cancel_btn) {
            searchEdit.setText("");
            clearCities();
        } else if (id == R.id.weather_city_layout) {
            LogFacade.logCodeFrom(getApplicationContext(), 1046);
            showQueryPanel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the search panel is showing fades to settings and consumes the key; otherwise
        // the default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && queryLayout.isShown()) {
            showSettingPanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // hideKeyboard does nothing unless keyboardShown is still true.
        super.onDestroy();
        hideKeyboard();
    }

    private void searchCity(String query) {
        // Empty text returns with no change to the UI.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // When this check returns false, the list and spinner are hidden, the no-network summary
        // is shown and no search is sent.
        if (!org.interlaken.common.net.b.a(getApplicationContext())) {
            cityListView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            queryingView.setVisibility(View.VISIBLE);
            resultSummary.setText(R.string.wallpaper_load_more_data_no_network);
            return;
        }

        // Before the request the list is hidden, the spinner and querying summary are shown and
        // the keyboard is dismissed.
        cityListView.setVisibility(View.GONE);
        queryingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        resultSummary.setText(R.string.query_city);
        hideKeyboard();
        // The query is trimmed, and the second argument is passed empty.
        WeatherManager.LoadStatus loadStatus = WeatherManager.LoadStatus.create(query.trim() + "", "");

        weatherManager.searchCities(loadStatus, new WeatherManager.CitiesCallback() {
            @Override
            public void onSuccess(List<CityLocation> list) {
                progressBar.setVisibility(View.GONE);
                // A null or empty result keeps the querying area visible with the empty-result
                // message; otherwise that area is hidden and the list shown. In both cases the
                // shared list is replaced and the adapter notified, so earlier results never
                // linger.
                if (list == null || list.size() == 0) {
                    resultSummary.setText(R.string.query_city_empty);
                } else {
                    queryingView.setVisibility(View.GONE);
                    cityListView.setVisibility(View.VISIBLE);
                }
                cities.clear();
                if (list != null) {
                    cities.addAll(list);
                }
                cityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode) {
                clearCities();
                progressBar.setVisibility(View.GONE);
                // Results are cleared first; error code 1 then shows the empty-result text and any
                // other code the no-network text.
                if (errorCode == 1) {
                    resultSummary.setText(R.string.query_city_empty);
                } else {
                    resultSummary.setText(R.string.wallpaper_load_more_data_no_network);
                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down-presses while the search panel is shown are checked. A press outside the
        // search bar's visible rectangle while the keyboard is up hides the keyboard, clears focus
        // and is consumed, so no view beneath receives it; all other touches dispatch normally.
        if (queryLayout.isShown() && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            searchLayout.getGlobalVisibleRect(visibleFrame);
            int eventX = (int) ev.getX();
            int eventY = (int) ev.getY();
            if (!visibleFrame.contains(eventX, eventY) && keyboardShown) {
                hideKeyboard();
                searchEdit.clearFocus();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True from the start of a panel fade until its end callback; while it is set both panel
     * methods return at once, so taps during the 300 ms fade are dropped.
     */
    private boolean transitioning;

    private void showQueryPanel() {
        if (transitioning) {
            return;
        }
        transitioning = true;
        // The search panel is made visible before its alpha fade so it can fade in over settings;
        // the querying area is hidden so a newly opened panel shows only the list.
        queryLayout.setVisibility(View.VISIBLE);
        queryingView.setVisibility(View.GONE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator settingAnimator = ObjectAnimator.ofFloat(settingLayout, "alpha", 1.0f, 0.0f);
        ObjectAnimator queryAnimator = ObjectAnimator.ofFloat(queryLayout, "alpha", 0.0f, 1.0f);
        animatorSet.playTogether(settingAnimator, queryAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the fade ends, settings leaves the layout and the search field takes focus
                // with a keyboard request.
                transitioning = false;
                settingLayout.setVisibility(View.GONE);
                queryLayout.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                showKeyboard();
            }
        });
    }

    private void showSettingPanel() {
        if (transitioning) {
            return;
        }
        transitioning = true;
        // Focus and keyboard are dropped before the fade, but text, results and panel visibility
        // are reset only in the end callback, so the old results stay on screen while fading out.
        searchEdit.clearFocus();
        hideKeyboard();
        settingLayout.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator settingAnimator = ObjectAnimator.ofFloat(settingLayout, "alpha", 0.0f, 1.0f);
        ObjectAnimator queryAnimator = ObjectAnimator.ofFloat(queryLayout, "alpha", 1.0f, 0.0f);
        animatorSet.playTogether(settingAnimator, queryAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                transitioning = false;
                searchEdit.setText("");
                searchEdit.clearFocus();
                queryLayout.setVisibility(View.GONE);
                settingLayout.setVisibility(View.VISIBLE);
                clearCities();
            }
        });
    }

    /**
     * Empties the shared list and notifies the adapter so the ListView redraws with no rows.
     */
    private void clearCities() {
        cities.clear();
        cityAdapter.notifyDataSetChanged();
    }

    private View parentLayout;

    /**
     * On each layout pass the keyboard height is the root view height minus the visible frame
     * height; for a 1920 px root and a frame from 0 to 1100, 1920 - 1100 = 820, above the 300 px
     * threshold, so keyboardShown becomes true, while 300 or less sets it false.
     */
    private void setupKeyboardListener() {
        parentLayout = findViewById(R.id.parent_layout);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);
                        int screenHeight = parentLayout.getRootView()
                                .getHeight();
                        int nKeyBoardHeight = screenHeight - (r.bottom - r.top);
                        if (nKeyBoardHeight > 300) {
                            keyboardShown = true;
                        } else {
                            if (keyboardShown) {
                                keyboardShown = false;
                            }
                        }
                    }
                });
    }

    /**
     * Returns early when the layout listener already reports a keyboard; the input manager is
     * fetched once and cached in the field.
     */
    private void showKeyboard() {
        if (keyboardShown) {
            return;
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) ServiceHelper.getSystemService(this, Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    /**
     * Skipped unless keyboardShown is true; the request uses the search field's window token.
     */
    private void hideKeyboard() {
        if (!keyboardShown) {
            return;
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) ServiceHelper.getSystemService(WeatherSettingActivity.this, Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows are looked up by position in the shared list; entries missing an id, city name or
        // admin are ignored and the panel stays open.
        CityLocation cityLocation = cities.get(i);
        if (cityLocation.getId() == null || cityLocation.getCityName() == null || cityLocation.getAdmin() == null) {
            return;
        }
        // The choice is stored through both WidgetSettings overloads and
        // WeatherManager.CityHolder, and a widget update is requested.
        WidgetSettings.saveSelectedCity(cityLocation);
        WidgetSettings.notifyWidgetUpdate(WeatherSettingActivity.this);
        WidgetSettings.saveSelectedCity(this, cityLocation);
        WeatherManager.CityHolder.setCity(this, cityLocation);
        // Code 1062 is logged only for source 0, while 1047 is logged for every selection.
        if (fromSource == 0) {
            LogFacade.logCodeFrom(getApplicationContext(), 1062);
        }
        LogFacade.logCodeFrom(getApplicationContext(), 1047);
        // The label is refreshed before the fade back, so settings reappears already showing the
        // new city.
        refreshCurrentCity();
        showSettingPanel();
    }

    private void refreshCurrentCity() {
        // This local list shadows the search-result field and holds the saved selection; the label
        // shows the first saved city's name, or the add-new-location text when none is saved.
        List<CityLocation> cities = WidgetSettings.getSelectedCities(this);
        String text = getString(R.string.add_new_location);
        if (cities.size() > 0) {
            text = cities.get(0).getCityName();
        }
        cityText.setText(text);
    }

    /**
     * Keeps the row's label view in the row's tag so recycled rows skip findViewById.
     */
    class CityViewHolder {
        public TextView label;
    }

    /**
     * Reads the activity's shared cities list on every call, so it must be notified after each
     * change to that list.
     */
    private class CityAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public Object getItem(int i) {
            // Returns the display label string, not the CityLocation.
            return getCityLabel(i);
        }

        public CityAdapter(Context context) {
            inflater = (LayoutInflater) ServiceHelper.getSystemService(context, Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        /**
         * Formats name, admin and then country in parentheses: "Paris", "Ile-de-France" and "FR"
         * give "Paris, Ile-de-France (FR)"; a null part appears as the text "null".
         */
        public String getCityLabel(int position) {
            CityLocation city = cities.get(position);
            return city.getCityName() + ", " + city.getAdmin() + " (" + city.getCountry() + ")";
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; onItemClick works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CityViewHolder holder;
            // A new row is inflated and its holder stored in the tag, while a recycled row reuses
            // the holder it already carries.
            if (view == null) {
                view = inflater.inflate(R.layout.weather_city_item, viewGroup, false);
                holder = new CityViewHolder();
                holder.label = (TextView) view.findViewById(R.id.city);
                view.setTag(holder);
            } else {
                holder = (CityViewHolder) view.getTag();
            }
            CityLocation city = cities.get(i);
            // Uses the same format as getCityLabel.
            holder.label.setText(city.getCityName() + ", " + city.getAdmin() + " (" + city.getCountry() + ")");
            return view;
        }

    }

}
