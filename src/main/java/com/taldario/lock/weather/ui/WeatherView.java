/*
 * A compound weather view that inflates a layout chosen by the lw_layout attribute, or a default,
 * finds its child views and applies colour and size overrides from the same attributes before
 * calling refresh. It overrides the loading, error and data hooks of BaseWeatherView: showLoading
 * spins a loading image in place of the description, showError shows a placeholder icon and texts,
 * and applyWeather fills the icon, temperature, unit, description and city. Most uses of child
 * views are guarded by null checks, so a layout may leave several of them out. The city label
 * shows an open or closed GPS icon depending on the held city and the data passed in.
 */
package com.taldario.lock.weather.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import clean.DisplayUtils;
import clean.WeatherIconResolver;
import clean.WeatherUtils;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.other.AnimatorHelper;

public class WeatherView extends BaseWeatherView {

    private Context viewContext;
    private TextView temperatureText, temperatureUnitText, temperatureSymbolText,
            weatherDescText, cityText;
    private ImageView weatherIconView, loadingView;
    private ValueAnimator rotationAnimator;
    /**
     * Read from lw_text_city_maxWidth with a default of 120 dp, and applied to the city label on
     * each update.
     */
    private float cityMaxWidth = 0;
    private final int initialFlag = 0x00;
    /**
     * Read from lw_city_gps_left_right; 1 puts the GPS icon to the right of the city name, and any
     * other value puts it on the left.
     */
    private int cityGpsPosition;
    private final int mode = 1;

    public WeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.viewContext = context;
        // Attributes are read with the given default style. The layout is inflated and views found
        // before applyStyle, the array is recycled even if styling throws, and refresh runs last
        // so the first render sees the styled views.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WeatherWidgetView, defStyleAttr, 0);
        int layoutID = a.getResourceId(R.styleable.WeatherWidgetView_lw_layout, R.layout.w_default_weather_widget);
        inflate(context, layoutID, this);
        findViews();
        try {
            applyStyle(a);
        } finally {
            a.recycle();
        }
        refresh();
    }

    /**
     * White colours and -1 sizes mean "not set" and leave the layout's own values in place, so an
     * attribute explicitly set to white has no effect; sizes are applied in pixels.
     */
    private void applyStyle(TypedArray a) {
        int temperatureColor = a.getColor(R.styleable.WeatherWidgetView_lw_text_temperature_color, Color.WHITE);
        float temperatureSize = a.getDimension(R.styleable.WeatherWidgetView_lw_text_temperature_size, -1);
        if (temperatureText != null) {
            if (temperatureColor != Color.WHITE) {
                temperatureText.setTextColor(temperatureColor);
            }
            if (temperatureSize != -1) {
                temperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, temperatureSize);
            }
        }
        int temperatureUnitColor = a.getColor(R.styleable.WeatherWidgetView_lw_text_temperature_unit_color, Color.WHITE);
        float temperatureUnitSize = a.getDimension(R.styleable.WeatherWidgetView_lw_text_temperature_unit_size, -1);
        if (temperatureUnitText != null) {
            if (temperatureUnitColor != Color.WHITE) {
                temperatureUnitText.setTextColor(temperatureUnitColor);
            }
            if (temperatureUnitSize != -1) {
                temperatureUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, temperatureUnitSize);
            }
        }
        int symbolColor = a.getColor(R.styleable.WeatherWidgetView_lw_text_temperature_symbol_color, Color.WHITE);
        float symbolSize = a.getDimension(R.styleable.WeatherWidgetView_lw_text_temperature_symbol_size, -1);
        if (temperatureSymbolText != null) {
            if (symbolColor != Color.WHITE) {
                temperatureSymbolText.setTextColor(symbolColor);
            }
            if (symbolSize != -1) {
                temperatureSymbolText.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolSize);
            }
        }
        int descColor = a.getColor(R.styleable.WeatherWidgetView_lw_text_weather_desc_color, Color.WHITE);
        float descSize = a.getDimension(R.styleable.WeatherWidgetView_lw_text_weather_desc_size, -1);
        if (weatherDescText != null) {
            if (descColor != Color.WHITE) {
                weatherDescText.setTextColor(descColor);
            }
            if (descSize != -1) {
                weatherDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
            }
        }
        int cityColor = a.getColor(R.styleable.WeatherWidgetView_lw_text_city_color, Color.WHITE);
        float citySize = a.getDimension(R.styleable.WeatherWidgetView_lw_text_city_size, -1);
        float cityDrawablePadding = a.getDimension(R.styleable.WeatherWidgetView_lw_text_city_drawablePadding, -1);
        cityMaxWidth = a.getDimension(R.styleable.WeatherWidgetView_lw_text_city_maxWidth, DisplayUtils.dpToPx(viewContext, 120.0F));
        cityGpsPosition = a.getInteger(R.styleable.WeatherWidgetView_lw_city_gps_left_right, 0);
        if (cityText != null) {
            if (cityColor != Color.WHITE) {
                cityText.setTextColor(cityColor);
            }
            if (citySize != -1) {
                cityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, citySize);
            }
            if (cityDrawablePadding != -1) {
                cityText.setCompoundDrawablePadding((int) cityDrawablePadding);
            }
            ((EnhancedTextView) cityText).setCompoundDrawablesTint(cityText.getCurrentTextColor());
        }
        float iconSize = a.getDimension(R.styleable.WeatherWidgetView_lw_weather_icon_size, -1);
        // One dimension sets both width and height, so the icon is square.
        if (weatherIconView != null && iconSize != -1) {
            ViewGroup.LayoutParams layoutParams = weatherIconView.getLayoutParams();
            layoutParams.width = layoutParams.height = (int) iconSize;
            weatherIconView.setLayoutParams(layoutParams);
        }
        float loadingSize = a.getDimension(R.styleable.WeatherWidgetView_lw_img_loading_size, -1);
        if (loadingView != null && loadingSize != -1) {
            ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
            layoutParams.width = layoutParams.height = (int) loadingSize;
            loadingView.setLayoutParams(layoutParams);
        }
    }

    private void findViews() {
        temperatureText = (TextView) findViewById(R.id.lw_text_temperature);
        temperatureUnitText = (TextView) findViewById(R.id.lw_text_temperature_unit);
        temperatureSymbolText = (TextView) findViewById(R.id.lw_text_temperature_symbol);
        weatherDescText = (TextView) findViewById(R.id.lw_text_weather_desc);
        cityText = (TextView) findViewById(R.id.lw_text_city);
        weatherIconView = (ImageView) findViewById(R.id.lw_weather_icon);
        loadingView = (ImageView) findViewById(R.id.lw_img_loading);
        // The whole view acts as its own click target.
        setOnClickListener(this);
    }

    @Override
    protected void showLoading() {
        // The animator is built only once: 0 to 360 degrees over 800 ms, linear, repeating
        // forever; each frame checks this view's visibility and stops loading as soon as it is not
        // visible.
        if (rotationAnimator == null && loadingView != null) {
            rotationAnimator = AnimatorHelper.createFloatAnimator(loadingView, 0, 360);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setDuration(800);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (getVisibility() != View.VISIBLE) {
                        hideLoading();
                        return;
                    }
                    float rotation = (float) animator.getAnimatedValue();
                    if (loadingView != null) {
                        loadingView.setRotation(rotation);
                    }
                }
            });
        }

        // If the spinner is already running, the method returns early so repeated calls neither
        // restart it nor touch the views again.
        if (rotationAnimator != null && rotationAnimator.isRunning())
            return;
        if (weatherDescText != null) {
            // INVISIBLE keeps the description's space, so the layout does not shift while the
            // spinner shows.
            weatherDescText.setVisibility(View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (rotationAnimator != null) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void hideLoading() {
        if (weatherDescText != null) {
            weatherDescText.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            // GONE removes the spinner from the layout, and cancel ends the infinite repeat.
            loadingView.setVisibility(View.GONE);
        }
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    @Override
    protected void showError() {
        // Shows the fallback icon and the no-temperature description with the detail jump off,
        // hides the spinner, unit and symbol, writes the placeholder temperature and shows the
        // edit-city label in non-GPS mode.
        if (weatherIconView != null) {
            weatherIconView.setImageResource(R.drawable.weather_3200);
        }
        setDescription(false, getResources().getString(R.string.no_city_temperature));
        if (weatherDescText != null) {
            weatherDescText.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        showUpdateFailure(false);
        updateCityText(false, getResources().getString(R.string.weather_edit_city));
    }

    @Override
    protected void applyWeather(Context context, int temperature, int icon, String temperatureUnit,
                                boolean hintWhenFailure, WeatherModel model) {
        // The base class runs first; the icon is changed only when the resolver returns a positive
        // resource id.
        super.applyWeather(context, temperature, icon, temperatureUnit, hintWhenFailure, model);
        int iconResourceID = WeatherIconResolver.getIconResource(context, resources, icon);
        if (iconResourceID > 0 && weatherIconView != null) {
            weatherIconView.setImageResource(iconResourceID);
        }
        // Shows the unit and symbol and writes the placeholder temperature, which the next step
        // overwrites when the temperature view exists.
        showUpdateFailure(true);
        if (temperatureText != null) {
            WeatherUtils.setTemperatureText(temperatureText, temperature);
        }
        try {
            // The unit text is the piece after the first match of the symbol resource, which split
            // treats as a regex; if the symbol is absent, split returns one element, index 1
            // throws, the exception is swallowed and the unit view keeps its previous text.
            temperatureUnitText.setText(temperatureUnit.split(context.getResources().getString(R.string.temperature_unit_symbol))[1]);
        } catch (Exception ignore) {
        }
        String[] descriptionArray = getResources().getStringArray(R.array.weather_condition);
        // Codes 0 to 47 index the condition array directly and 3200 maps to index 48, so icon 3200
        // reads element 48. A found description turns the detail jump on; other codes, or an array
        // too short for the index, fall back to the no-temperature text with the jump off.
        if ((icon >= 0 && icon <= 47) || icon == 3200) {
            try {
                setDescription(true, descriptionArray[icon == 3200 ? 48 : icon]);
            } catch (Exception e) {
                setDescription(false, getResources().getString(R.string.no_city_temperature));
            }
        } else {
            setDescription(false, getResources().getString(R.string.no_city_temperature));
        }
        // refresh city or gps button text
        if (model == null) {
            // Without a model the label falls back to the edit-city text in non-GPS mode, though
            // updateCityText still prefers any held city.
            updateCityText(false, getResources().getString(R.string.weather_edit_city));
        } else {
            updateCityText(true, model.getCity().getCityName());
        }
    }

    /**
     * For either argument the temperature text is reset to the placeholder and made visible; the
     * argument only switches unit and symbol between VISIBLE and INVISIBLE.
     */
    private void showUpdateFailure(boolean locationOn) {
        if (locationOn) {
            if (temperatureUnitText != null) {
                temperatureUnitText.setVisibility(View.VISIBLE);
            }
            if (temperatureSymbolText != null) {
                temperatureSymbolText.setVisibility(View.VISIBLE);
            }
        } else {
            if (temperatureUnitText != null) {
                temperatureUnitText.setVisibility(View.INVISIBLE);
            }
            if (temperatureSymbolText != null) {
                temperatureSymbolText.setVisibility(View.INVISIBLE);
            }
        }
        if (temperatureText != null) {
            temperatureText.setText(R.string.no_temperature);
            temperatureText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores whether a tap may open details in the inherited jumpToDetail, then limits the
     * description to 100 dp and turns on its marquee.
     */
    private void setDescription(boolean jump, String description) {
        jumpToDetail = jump;
        if (weatherDescText != null) {
            weatherDescText.setText(description);
        }
        WeatherUtils.setTextWidth(weatherDescText, (float) DisplayUtils.dpToPx(viewContext, 100f));
        WeatherUtils.setMarquee(weatherDescText);
    }

    private void updateCityText(boolean locationMode, String source) {
        if(cityText == null) return;
        // A city held by WeatherManager.CityHolder replaces the passed text and forces the open
        // GPS icon; the closed icon is used only when locationMode is false and no city is held.
        CityLocation city = WeatherManager.CityHolder.getCity();
        Drawable drawableArrow;
        if (locationMode || city != null) {
            drawableArrow = getResources().getDrawable(R.drawable.icon_gps_open);
            if (city != null) {
                source = city.getCityName();
            }
        } else {
            drawableArrow = getResources().getDrawable(R.drawable.icon_gps_close);
        }
        cityText.setText(source);
        // setCompoundDrawables draws with the drawable's current bounds, so the drawable is sized
        // before it is attached.
        WeatherUtils.scaleDrawableToText(cityText, drawableArrow);
        if (cityGpsPosition == 1) {
            cityText.setCompoundDrawables(null, null, drawableArrow, null);
        } else {
            cityText.setCompoundDrawables(drawableArrow, null, null, null);
        }
        // Runs after the text and icon are set, limiting the label to cityMaxWidth.
        WeatherUtils.setTextWidth(cityText, cityMaxWidth);
    }

}
