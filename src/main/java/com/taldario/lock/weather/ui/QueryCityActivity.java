/*
 * Lets the user search cities by name, pick one result, and then waits for that city's weather
 * before returning to the home screen. A search from the button or the keyboard goes through
 * searchCity. It switches among three views: the result list, a querying panel with a progress
 * bar, and a tip panel with an icon and message. It then refills the shared cities list that
 * CityAdapter reads. Tapping a result passes the city to WidgetSettings and CityStore and starts a
 * CityWeatherSaver, whose callbacks this activity implements. fromWhere, read from the launch
 * intent, decides whether a Marker is posted on the bus before the home intent starts.
 */
package com.taldario.lock.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import clean.AppIntentFactory;
import clean.BusProvider;
import clean.CityWeatherSaver;
import clean.LogFacade;
import clean.Marker;
import clean.ServiceHelper;
import clean.WidgetSettings;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.feedui.view.LoadingView;
import com.ruicb.commonwithres.weight.titlebar.CommonTitleBar;
import com.valtelio.commonui.views.SafeEditText;

import java.util.ArrayList;
import java.util.List;

public class QueryCityActivity extends Activity implements AdapterView.OnItemClickListener, CityWeatherSaver.WeatherCallback {

    private ListView cityListView;
    /**
     * This is the backing list that CityAdapter reads directly. It is always cleared and refilled
     * in place, never reassigned, so the adapter keeps seeing the current results.
     */
    private List<CityLocation> cities = new ArrayList<>();
    private com.taldario.lock.weather.WeatherManager weatherManager;
    private CityAdapter adapter;
    private SafeEditText searchEdit;
    private TextView resultSummary;
    View searchButton;
    private View queryingView;
    LoadingView loadingView;
    private ProgressBar progressBar;
    LinearLayout tipLayout;
    ImageView loadingStatusIcon;
    TextView loadingStatusSummary;
    /**
     * Stays 0 when there is no intent or no "from_where" extra. Only the value 1 makes onSuccess
     * post a Marker on the bus.
     */
    int fromWhere;
    LinearLayout loadingViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_city_act);
        readIntentExtras();
        CommonTitleBar titleBar = findViewById(R.id.query_city_title);
        titleBar.setLeftActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryCityActivity.this.finish();
            }
        });
        cityListView = findViewById(R.id.weather_city_list);
        weatherManager = WeatherManager.getInstance();
        adapter = new CityAdapter(this);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(this);
        searchEdit = findViewById(R.id.search_edit);
        loadingView = findViewById(R.id.loading_layout);
        resultSummary = findViewById(R.id.result_summary);
        queryingView = findViewById(R.id.querying);
        progressBar = findViewById(R.id.progress_bar);
        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = searchEdit.getText().toString();
                searchCity(keyword);
            }
        });
        tipLayout = findViewById(R.id.tip_layout);
        loadingStatusIcon = findViewById(R.id.loading_status);
        loadingStatusSummary = findViewById(R.id.loading_status_summary);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // search on the "Search" or "Send" action or the enter key
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = searchEdit.getText().toString();
                    searchCity(keyword);
                    // Returning true consumes the editor action, so the input method does not also
                    // run its default handling after the search starts.
                    return true;
                }
                return false;
            }
        });
        loadingViewLayout = findViewById(R.id.loading_view_layout);
        LogFacade.logCode(1123);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            fromWhere = intent.getIntExtra("from_where", 0);
        }
    }

    /**
     * A null or "" query returns without touching any view. A whitespace-only query passes this
     * check but is trimmed to "" before the request. For example, "  " becomes
     * LoadStatus.create("", "").
     */
    private void searchCity(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // When the b.a check on the application context returns false, no request is made. The
        // querying panel shows the failure icon and the no-network message with the progress bar
        // hidden. Earlier results stay in cities, but the list is hidden.
        if (!org.interlaken.common.net.b.a(getApplicationContext())) {
            cityListView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            queryingView.setVisibility(View.VISIBLE);
            resultSummary.setText("");
            tipLayout.setVisibility(View.VISIBLE);
            loadingStatusIcon.setImageResource(R.drawable.city_loaded_failed);
            loadingStatusSummary.setText(R.string.wallpaper_load_more_data_no_network);
            return;
        }
        cityListView.setVisibility(View.GONE);
        queryingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        resultSummary.setText(R.string.query_city);
        tipLayout.setVisibility(View.GONE);
        final com.taldario.lock.weather.WeatherManager.LoadStatus status = com.taldario.lock.weather.WeatherManager.LoadStatus.create(query.trim() + "", "");
        weatherManager.searchCities(status, new com.taldario.lock.weather.WeatherManager.CitiesCallback() {
            @Override
            public void onSuccess(List<CityLocation> found) {
                progressBar.setVisibility(View.GONE);
                // A null or empty result shows the empty-result tip and leaves the querying panel
                // in place. Only a non-empty result swaps that panel for the list. Either way,
                // cities is refilled afterwards, so an empty search also drops earlier results.
                if (found == null || found.size() == 0) {
                    tipLayout.setVisibility(View.VISIBLE);
                    loadingStatusIcon.setImageResource(R.drawable.city_loaded_failed);
                    resultSummary.setText("");
                    loadingStatusSummary.setText(R.string.query_city_empty);
                } else {
                    tipLayout.setVisibility(View.GONE);
                    queryingView.setVisibility(View.GONE);
                    cityListView.setVisibility(View.VISIBLE);
                }
                cities.clear();
                if (found != null) {
                    cities.addAll(found);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errCode) {
                // The results are emptied first, so the hidden list keeps no stale entries from an
                // earlier search.
                clearResults();
                progressBar.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                loadingStatusIcon.setImageResource(R.drawable.city_loaded_failed);
                // Error code 1 is shown the same way as an empty result, and every other code gets
                // the no-network message. The summary text is cleared in both branches.
                if (errCode == 1) {
                    loadingStatusSummary.setText(R.string.query_city_empty);
                    resultSummary.setText("");
                } else {
                    loadingStatusSummary.setText(R.string.wallpaper_load_more_data_no_network);
                    resultSummary.setText("");
                }
            }
        });
    }

    private void clearResults() {
        cities.clear();
        adapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and its token can be null before it is
        // attached. Both checks prevent a null dereference when there is nothing to hide.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The item is read through the adapter, so the index maps onto cities as they are at click
        // time.
        CityLocation city = (CityLocation) adapterView.getAdapter().getItem(index);
        // The city is stored and added to CityStore whether or not the b.a check passes. Only the
        // weather fetch and the loading overlay depend on that check; otherwise a toast is shown.
        WidgetSettings.saveCity(getApplicationContext(), city);
        WidgetSettings.saveSelectedCityName(this, city.getId());
        if (org.interlaken.common.net.b.a(this)) {
            loadingViewLayout.setVisibility(View.VISIBLE);
            loadingView.show();
            // The listener is attached before the city is set, and the result comes back through
            // onSuccess or onFailure below.
            new CityWeatherSaver(this).setListener(this).setCity(city);
            hideKeyboard();
        } else {
            Toast.makeText(this, getString(R.string.wallpaper_load_more_data_no_network), Toast.LENGTH_SHORT).show();
        }

        com.taldario.lock.weather.WeatherManager.CityStore.addCity(this, city);
    }


    @Override
    public void onSuccess() {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older platforms check
        // isFinishing alone. On either path, a callback that arrives after the screen is closing
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
        } else {
            if (isFinishing()) {
                return;
            }
        }
        // After 1000 ms the overlay is hidden and the home intent starts. It carries this
        // activity's extras plus is_add_new=true. finish then removes the search screen so back
        // does not return to it.
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.hide();
                loadingViewLayout.setVisibility(View.GONE);
                hideKeyboard();
                if (fromWhere != 1) {
                    Intent intent = AppIntentFactory.homeIntent();
                    intent.putExtras(getIntent());
                    intent.putExtra("is_add_new", true);
                    startActivity(intent);
                } else {
                    // Only when fromWhere is 1 is a Marker posted on the bus. After that, the same
                    // home intent is built and started as in the other branch.
                    BusProvider.getInstance(QueryCityActivity.this)
                            .getBus()
                            .post(new Marker());
                    Intent intent = AppIntentFactory.homeIntent();
                    intent.putExtras(getIntent());
                    intent.putExtra("is_add_new", true);
                    startActivity(intent);
                }
                finish();
            }
        }, 1000);
    }

    @Override
    public void onFailure() {
        // On failure the overlay goes away and a toast is shown. The activity stays open, so the
        // user can pick another result.
        loadingView.hide();
        loadingViewLayout.setVisibility(View.GONE);
        Toast.makeText(this, this.getString(R.string.invite_friend_enable_server_fail_toast), Toast.LENGTH_SHORT).show();

    }

    /**
     * Cached in each row's tag, so recycled rows reuse their two text views without calling
     * findViewById again.
     */
    class CityViewHolder {
        public TextView simpleCityName;
        public TextView fullCityName;
    }

    //for query
    class CityAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CityAdapter(Context context) {
            inflater = (LayoutInflater) ServiceHelper.getSystemService(context, Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes straight from cities, so calling notifyDataSetChanged after each
            // change to that list is what refreshes the rows.
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return getCityAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public CityLocation getCityAt(int position) {
            return cities.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.query_city_item, parent, false);
                viewHolder = new CityViewHolder();
                viewHolder.simpleCityName = convertView.findViewById(R.id.simple_city_name);
                viewHolder.fullCityName = convertView.findViewById(R.id.full_city_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
            }
            CityLocation city = cities.get(position);
            viewHolder.simpleCityName.setText(city.getCityName());
            // The second line joins admin and country with " - ". For example, admin "A" and
            // country "B" give "A - B"; a null part is shown as the text "null".
            viewHolder.fullCityName.setText(city.getAdmin() + " - " + city.getCountry());
            return convertView;
        }
    }


    public void doClick(View view) {

    }
}
