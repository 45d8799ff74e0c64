/*
 * A settings row built on the setting_commercial_preference layout, which adds a title, and
 * configured from the SettingsCommercialPreference XML attributes. The base constructor calls
 * getLayoutId, bindViews and applyAttributes in that order, so all three overrides run inside the
 * superclass constructor.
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

public class SettingsCommercialPreference extends SettingsPreference {

    public SettingsCommercialPreference(Context context) {
        super(context);
    }

    public SettingsCommercialPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SettingsCommercialPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_commercial_preference;
    }

    @Override
    protected void bindViews() {
        // Binds the title as well, which applyAttributes fills from prefer_name.
        title = findView(this, R.id.preference_name);
        icon = findView(this, R.id.preference_icon);
        explanation = findView(this, R.id.preference_explanation);
        switchButton = findView(this, R.id.preference_switch);
        arrow = findView(this, R.id.preference_arrow);
        divider = findView(this, R.id.preference_divider);
        redPoint = findView(this, R.id.preference_red_point_right);
    }

    @Override
    protected void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommercialPreference);
        // Mode is 0 (view only) when the attribute is absent; setMode then shows or hides the
        // arrow and switch to match.
        int mode = attr.getInteger(R.styleable.SettingsCommercialPreference_prefer_mode, 0);
        this.mode = mode;
        setMode(this.mode);
        this.itemChangeEnabled = attr.getBoolean(R.styleable.SettingsCommercialPreference_prefer_item_change, true);
        String titleText = attr.getString(R.styleable.SettingsCommercialPreference_prefer_name);
        // title and divider are null-checked, so the layout may omit either one.
        if (title != null) {
            title.setText(titleText);
        }
        setExplanation(attr.getString(R.styleable.SettingsCommercialPreference_prefer_explanation));
        if (divider != null) {
            boolean showDivider = attr.getBoolean(R.styleable.SettingsCommercialPreference_prefer_showDivider, false);
            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
        // The checked default is read only for switch rows, because setChecked throws
        // IllegalStateException in any other mode.
        if (mode == 2) {
            setChecked(attr.getBoolean(R.styleable.SettingsCommercialPreference_prefer_checked, false));
        }

        // The prefer_arrow drawable only marks that an arrow is wanted. The arrow shown is the
        // icon_arrow drawable tinted with arrow_tint.
        if (mode == 1 && attr.getDrawable(R.styleable.SettingsCommercialPreference_prefer_arrow) !=null) {
            Drawable arrowDrawable = ContextCompat.getDrawable(context, R.drawable.icon_arrow);
            if (arrowDrawable != null) {
                int arrowColor = ContextCompat.getColor(context, R.color.arrow_tint);
                arrowDrawable.setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP);
                arrow.setImageDrawable(arrowDrawable);
            }
        }
        // Returns the TypedArray to the pool; it must not be read after this.
        attr.recycle();
    }
}
