/*
 * A settings row built on the weather_preference layout and configured from the SettingsPreference
 * XML attributes. The base constructor calls getLayoutId, bindViews and applyAttributes in that
 * order, so these overrides run inside it. No title view is bound, so title stays null for this
 * row.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.taldario.lock.weather.R;

public class SettingsCommonPreference extends SettingsPreference {

    public SettingsCommonPreference(Context context) {
        super(context);
    }

    public SettingsCommonPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SettingsCommonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.weather_preference;
    }

    @Override
    protected void bindViews() {
        icon = findView(this, R.id.preference_icon);
        explanation = findView(this, R.id.preference_explanation);
        switchButton = findView(this, R.id.preference_switch);
        arrow = findView(this, R.id.preference_arrow);
        divider = findView(this, R.id.preference_divider);
        redPoint = findView(this, R.id.preference_red_point_right);
    }

    @Override
    protected void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.SettingsPreference);
        // Mode defaults to 0 (view only); setMode then sets arrow and switch visibility for it.
        int mode = attr.getInteger(R.styleable.SettingsPreference_prefer_mode, 0);
        this.mode = mode;
        setMode(this.mode);
        this.itemChangeEnabled = attr.getBoolean(R.styleable.SettingsPreference_prefer_item_change, true);
        setExplanation(attr.getString(R.styleable.SettingsPreference_prefer_explanation));
        boolean showDivider = attr.getBoolean(R.styleable.SettingsPreference_prefer_showDivider,false);
        // divider is used without a null check, so the layout must contain preference_divider.
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        // Read only for switch rows, since setChecked throws IllegalStateException in any other
        // mode.
        if (mode == 2) {
            setChecked(attr.getBoolean(R.styleable.SettingsPreference_prefer_checked, false));
        }

        // The arrow attribute serves only as a flag; the arrow shown is icon_arrow tinted with
        // arrow_tint.
        if (mode == 1 && attr.getDrawable(R.styleable.SettingsPreference_prefer_arrow) !=null) {
            Drawable arrowDrawable = ContextCompat.getDrawable(context, R.drawable.icon_arrow);
            if (arrowDrawable != null) {
                int arrowColor = ContextCompat.getColor(context, R.color.arrow_tint);
                arrowDrawable.setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP);
                arrow.setImageDrawable(arrowDrawable);
            }
        }
        attr.recycle();
    }
}
