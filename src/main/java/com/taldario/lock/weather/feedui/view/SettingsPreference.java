/*
 * Base for settings rows that show an icon, an explanation and, by mode, an arrow or a switch. The
 * constructor inflates the subclass layout, then calls bindViews and applyAttributes, then wires
 * row clicks and switch changes. On a switch change the row recolors its icon and explanation
 * unless itemChangeEnabled is false, then forwards the change to an outside listener. The
 * switch-only methods call checkMode, which throws IllegalStateException when the row is not in
 * mode 2.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.taldario.lock.weather.R;
import com.kyleduo.switchbutton.SwitchButton;

public abstract class SettingsPreference extends RelativeLayout implements View.OnClickListener {

    protected ImageView icon;
    protected TextView title, explanation;
    protected SwitchButton switchButton;
    protected ImageView arrow;
    protected View divider, redPoint;

    // 0: view only, 1: click with arrow, 2: switch
    protected int mode;
    /**
     * When false, switch changes leave the icon and explanation colors alone; setItemStatus can
     * still be called directly.
     */
    protected boolean itemChangeEnabled = true;
    /**
     * Outside listener, called after the row has recolored itself.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public SettingsPreference(Context context) {
        this(context, null);
    }

    public SettingsPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsPreference(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);

        // getLayoutId is called from this constructor, before subclass fields are initialized, so
        // it must not depend on them.
        inflate(context, getLayoutId(), this);
        // In the layout editor preview nothing is bound and no listeners are set.
        if (isInEditMode()) {
            mode = 0;
            return ;
        }

        // Views are bound before attributes are applied, because applyAttributes writes into them.
        bindViews();
        applyAttributes(context, attrs);

		//set on click listener
        setOnClickListener(this);
        // Registered after applyAttributes, so a checked state set from XML does not go through
        // this handler.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setItemStatusInner(isChecked);

                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    protected abstract void bindViews();

    protected abstract void applyAttributes(Context context, AttributeSet attrs);

    protected abstract int getLayoutId();

	public void setIcon(Drawable drawable) {
    }

    /**
     * A tap toggles the switch of a switch row; rows in the other modes have no switch to toggle.
     */
    @Override
    public void onClick(View v) {
        if (mode == 2) {
            switchButton.toggle();
        }
    }

    public int getMode() {
        return this.mode;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the switch's callback into this row once the row leaves the window.
        switchButton.setOnCheckedChangeListener(null);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Only switch rows accept a listener; any other mode throws IllegalStateException.
        checkMode(2);
        this.listener = listener;
    }

    public void setExplanation(CharSequence text) {
        explanation.setText(text);
    }

    public void setExplanation(int resId) {
        explanation.setText(resId);
    }

    public void setChecked(boolean isChecked) {
        checkMode(2);
        switchButton.setChecked(isChecked);
    }

    public void setCheckedImmediately(boolean isChecked) {
        checkMode(2);
        // Sets the state without animation and applies the item colors here as well.
        switchButton.setCheckedImmediately(isChecked);
        setItemStatusInner(isChecked);
    }

    public boolean isChecked() {
        checkMode(2);
        return switchButton.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The switch is bound in every mode and only hidden, so it is enabled or disabled along
        // with the row.
        switchButton.setEnabled(enabled);
    }

    private void setItemStatusInner(boolean isChecked) {
        if (!itemChangeEnabled) {
            return;
        }

        setItemStatus(isChecked);
    }

    public void setItemStatus(boolean isChecked) {
        Context context = getContext();
        // The icon must already hold a drawable; the tint is applied to that drawable object
        // itself.
        Drawable drawable = icon.getDrawable();
        // Checked rows get dark text and a yellow icon tint; unchecked rows get darker gray text
        // and a gray tint.
        if (isChecked) {
            explanation.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.yellow_switch), PorterDuff.Mode.SRC_ATOP);
            setIcon(drawable);
        } else {
            explanation.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			setIcon(drawable);
        }
    }

    protected static <T> T findView(View parent, int resId) {
        // Unchecked cast: the target type at the call site decides T, and a mismatch throws
        // ClassCastException at that assignment.
        return (T) parent.findViewById(resId);
    }

    protected void setMode(int mode) {
        if (mode == 1) {
            arrow.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.GONE);
        } else if (mode == 2) {
            arrow.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);
        } else if(mode == 0){
			arrow.setVisibility(INVISIBLE);
			switchButton.setVisibility(INVISIBLE);
		}
    }

    private void checkMode(int expected) {
        // Guards every switch-only method.
        if (mode != expected) {
            throw new IllegalStateException("mode incorrect");
        }
    }
}
