/*
 * List card that shows six weather conditions as a grid with two cells per row: feels-like,
 * humidity, UV index, visibility, sunrise and sunset. The constructor fixes the key order 0 to 5.
 * initViews builds one ConditionItem per key, places the items in rows and records each one under
 * its key in conditionViews. bind walks that sparse array and fills each value text from the
 * item's WeatherData. It shows "--" for a zero humidity or visibility and for a time that cannot
 * be formatted.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.weather.R;
import com.common.weather.WeatherData;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherConditionViewHolder extends WeatherDetailViewHolder {

    private ViewGroup conditionContainer;

    private Context context;

    /**
     * The key order decides cell order. Each key picks one icon and label in initViews and one
     * formatting rule in bind.
     */
    private List<Integer> conditionKeys = new ArrayList<>();

    /**
     * Keyed by condition key. bind reads the keys back with keyAt in ascending order, which
     * matches the order they were appended.
     */
    private SparseArray<ConditionItem> conditionViews = new SparseArray<>();

    /**
     * Shared by all holders and limited to two fraction digits. Its separators follow the default
     * locale at class load.
     */
    public static NumberFormat numberFormat = NumberFormat.getInstance();

    static {
        numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * 24-hour hours and minutes with a fixed US locale, so a sunrise reads like 06:42 whatever the
     * device language.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    public WeatherConditionViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.weather_detail_hv_view,
                parent, false));
        conditionKeys.add(0);
        conditionKeys.add(1);
        conditionKeys.add(2);
        conditionKeys.add(3);
        conditionKeys.add(4);
        conditionKeys.add(5);
        this.context = context;

        initViews(itemView);
    }

    private void initViews(View itemView) {
        conditionContainer = itemView.findViewById(R.id.weather_state_container);

        LinearLayout linearLayout = new LinearLayout(context);
        // Every row is full width and 70 dp tall.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 70.0F));
        // A 32 dp wide spacer placed between the two cells of a row.
        ViewGroup.LayoutParams empty = new ViewGroup.LayoutParams(DisplayUtils.dpToPx(context, 32.0F),
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Shared by every cell. Zero width with weight 1 splits the space left in a row evenly
        // between its two cells.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        conditionContainer.addView(linearLayout, lp);
        // Counts the cells in the current row; 2 means the row is full.
        int horizontal = 0;
        for (int i = 0; i < conditionKeys.size(); i++) {
            int conditionKey = conditionKeys.get(i);
            ConditionItem conditionItem = null;
            switch (conditionKey) {
                case 0:
                    conditionItem = new ConditionItem(context, R.drawable.weather_condition_feels_like_icon,
                            R.string.weather_condition_feels_like_str, true);
                    break;
                case 1:
                    conditionItem = new ConditionItem(context, R.drawable.weather_condition_humidity_icon,
                            R.string.humidity, true);
                    break;
                case 2:
                    conditionItem = new ConditionItem(context, R.drawable.weather_condition_uv_index_icon,
                            R.string.weather_condition_uv_index_str, true);
                    break;
                case 3:
                    conditionItem = new ConditionItem(context, R.drawable.weather_condition_visibility,
                            R.string.visibility, true);
                    break;
                case 4:
                    conditionItem = new ConditionItem(context, R.drawable.weather_condition_sunrise_icon,
                            R.string.sunrise, false);
                    break;
                case 5:
                    conditionItem = new ConditionItem(context, R.drawable.weather_condition_sunrise_icon,
                            R.string.sunset, false);
                    break;
                default:
                    break;
            }
            // An unknown key is skipped and does not count toward a row.
            if (conditionItem == null) {
                continue;
            }
            // Trace: key 0 goes into the first row (count 0 to 1). Key 1 gets the spacer first and
            // fills the row (1 to 2). Key 2 starts a new row and resets the count, and so on,
            // which gives three rows for six keys.
            if (horizontal == 2) {
                linearLayout = new LinearLayout(context);
                conditionContainer.addView(linearLayout, lp);
                horizontal = 0;
            } else if (horizontal == 1) {
                linearLayout.addView(new View(context), empty);
            }
            lp1.weight = 1.0f;
            linearLayout.addView(conditionItem.rootView, lp1);
            horizontal++;
            conditionViews.append(conditionKey, conditionItem);
        }
    }

    @Override
    public void bind(WeatherDetailItem weatherDetailItem) {
        // A missing item or missing data leaves the previously bound values in place.
        if (weatherDetailItem == null || weatherDetailItem.weatherData == null) {
            return;
        }
        WeatherData weatherData = weatherDetailItem.weatherData;
        WeatherData.Atmosphere atmosphere = weatherData.getAtmosphere();
        WeatherData.Astronomy astronomy = weatherData.getAstronomy();
        for (int i = 0; i < conditionViews.size(); i++) {
            int key = conditionViews.keyAt(i);
            ConditionItem conditionItem = conditionViews.get(key);
            switch (key) {
                case 0: {
                    // The value is shown as its plain string form, with no "--" substitute.
                    String temperature = String.valueOf(weatherData.getFeelsLike());
                    if (!TextUtils.isEmpty(temperature)) {
                        conditionItem.valueView.setText(temperature);
                    }
                }
                break;
                case 1: {
                    if (atmosphere != null) {
                        int humidity = atmosphere.getHumidity();
                        // A humidity of 0 shows "--"; 65 shows "65%".
                        conditionItem.valueView.setText(humidity == 0 ? "--" : humidity + "%");
                    }
                }
                break;
                case 2: {
                    String uvIndex = String.valueOf(weatherData.getUvIndex());
                    if (!TextUtils.isEmpty(uvIndex)) {
                        conditionItem.valueView.setText(uvIndex);
                    }
                }
                break;
                case 3:

                    if (atmosphere != null) {
                        double value = atmosphere.getVisibility();
                        // Zero visibility shows "--". Otherwise, for example, 9.6543 with unit
                        // "km" shows "9.65 km" in an English locale.
                        conditionItem.valueView.setText(value == 0 ? "--" : numberFormat.format(value)
                                + " " + weatherDetailItem.unit);
                    }
                    break;
                case 4: {
                    if (astronomy != null) {
                        String risesTime = null;
                        // Any formatting failure leaves the text null, which then shows as "--";
                        // the sunset case below works the same way.
                        try {
                            risesTime = timeFormat.format(astronomy.getSunrise());
                        } catch (Exception e) {
                        }
                        conditionItem.valueView.setText(TextUtils.isEmpty(risesTime) ? "--"
                                : risesTime);
                    }
                    break;
                }
                case 5: {
                    if (astronomy != null) {
                        String setTime = null;
                        try {
                            setTime = timeFormat.format(astronomy.getSunset());
                        } catch (Exception e) {
                        }
                        conditionItem.valueView.setText(TextUtils.isEmpty(setTime) ? "--"
                                : setTime);
                    }
                    break;
                }
                default:
                    break;

            }
        }
    }

    /**
     * One grid cell holding an icon, a label and a value. It is inflated from a shared layout with
     * no parent, so the row's LayoutParams apply when it is added.
     */
    private static class ConditionItem {
        private TextView valueView;
        private final View rootView;

        private ConditionItem(Context context, int iconId, int descID, boolean showDivider) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_weather_codition_item, null);
            ((ImageView) rootView.findViewById(R.id.condition_icon)).setImageDrawable(
                    context.getResources().getDrawable(iconId));
            // Only valueView is kept, because bind changes nothing else in the cell.
            valueView = rootView.findViewById(R.id.condition);
            ((TextView) rootView.findViewById(R.id.condition_desc)).setText(descID);
            // showDivider is true for the four measurement cells and false for sunrise and sunset.
            rootView.findViewById(R.id.divider).setVisibility(
                    showDivider ? View.VISIBLE : View.GONE);
        }
    }
}
