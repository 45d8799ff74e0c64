package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.taldario.lock.weather.R;

public class CircularProgressBar extends ProgressBar {

	public CircularProgressBar(Context context) {
		// Passes no attributes and skips applyAttributes, so this constructor keeps ProgressBar's
		// own indeterminate drawable.
		super(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		// Uses the cpbStyle theme attribute as default style for both ProgressBar and the
		// attribute lookup.
		super(context, attrs, R.attr.cpbStyle);
		applyAttributes(context, attrs, R.attr.cpbStyle);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs, defStyle);
	}

    /**
     * Applies the attributes from either the AttributeSet or the CircularProgressBar defStyle
     * and sets the resulting values on the CircularProgressDrawable.
     * 
     * @param context Interface to global information about an application environment.
     * @param attrs A collection of attributes.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource
     *        that supplies default values for the view.
     */
	private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Preview in the layout editor
        if (isInEditMode()) {
        	setIndeterminateDrawable(new CircularProgressDrawable.Builder(context, true).build());
        	return;
        }
        
        Resources res = context.getResources();
        
        // Get attributes from xml
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);

        // Each value falls back to its resource default when neither the XML nor the style sets
        // it.
        int color = attributes.getColor(R.styleable.CircularProgressBar_cpb_color, res.getColor(R.color.cpb_default_color));
        float strokeWidth = attributes.getDimension(R.styleable.CircularProgressBar_cpb_stroke_width, res.getDimension(R.dimen.cpb_default_stroke_width));
        // Both speed defaults come from string resources; a non-numeric value there throws
        // NumberFormatException during construction.
        float sweepSpeed = attributes.getFloat(R.styleable.CircularProgressBar_cpb_sweep_speed, Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed)));
        float rotationSpeed = attributes.getFloat(R.styleable.CircularProgressBar_cpb_rotation_speed, Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed)));
        // 0 marks that no colors array was given.
        int colorsId = attributes.getResourceId(R.styleable.CircularProgressBar_cpb_colors, 0);
        int minSweepAngle = attributes.getInteger(R.styleable.CircularProgressBar_cpb_min_sweep_angle, res.getInteger(R.integer.cpb_default_min_sweep_angle));
        int maxSweepAngle = attributes.getInteger(R.styleable.CircularProgressBar_cpb_max_sweep_angle, res.getInteger(R.integer.cpb_default_max_sweep_angle));
    	
        // Recycled after the last read; the TypedArray must not be touched afterwards.
        attributes.recycle();
        
        int[] colors = null;
        // Load colors from resources
        if (colorsId != 0) {
        	colors = res.getIntArray(colorsId);
        }
    
    	CircularProgressDrawable.Builder builder 
    		= new CircularProgressDrawable.Builder(context)
    			.setSweepSpeed(sweepSpeed)
    			.setRotationSpeed(rotationSpeed)
    			.setStrokeWidth(strokeWidth)
    			.setMinSweepAngle(minSweepAngle)
    			.setMaxSweepAngle(maxSweepAngle);
    	// A non-empty colors array wins over the single color; an empty array falls back to it.
    	if (colors != null && colors.length > 0) {
    		builder.setColors(colors);
    	} else {
    		builder.setColor(color);
    	}
    	
        // Only the indeterminate drawable is replaced; the determinate one stays as ProgressBar
        // set it.
        setIndeterminateDrawable(builder.build());
    }

}
