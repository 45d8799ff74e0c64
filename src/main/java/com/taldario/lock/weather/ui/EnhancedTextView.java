/*
 * TextView whose compound drawables can be resized and tinted from XML attributes or at runtime.
 * Every set of drawables passes through the setCompoundDrawables override, which applies the
 * per-side pixel sizes in drawableSizes and the tint colour before handing them to TextView.
 * initAttributes fills those sizes and the tint, then sets the drawables again so they take
 * effect; setCompoundDrawablesTint re-sets the current drawables with a new colour the same way.
 */
package com.taldario.lock.weather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldario.lock.weather.R;

/**
 * <p> 能对Drawables的颜色进行过滤
 * <p> 能精确控制Drawables的尺寸大小
 * <p> 遇到Drawable尺寸为0时,取Drawable原生的尺寸
 * <p> 通过修改{@link EnhancedTextView#drawableSizes} 数组内容,切换各个Drawable的尺寸
 *
 */
public class EnhancedTextView extends TextView {
    /**
     * Rows 0 to 3 are left, top, right and bottom, matching the order getCompoundDrawables
     * returns, and each row holds the width and height attribute ids.
     */
    private static final int[][] drawableSizeIds = { // {width, height}
	    { R.styleable.WeatherEnhancedTextView_weather_drawableLeftWidth,
		R.styleable.WeatherEnhancedTextView_weather_drawableLeftHeight },
	    { R.styleable.WeatherEnhancedTextView_weather_drawableTopWidth,
		R.styleable.WeatherEnhancedTextView_weather_drawableTopHeight },
	    { R.styleable.WeatherEnhancedTextView_weather_drawableRightWidth,
		R.styleable.WeatherEnhancedTextView_weather_drawableRightHeight },
	    { R.styleable.WeatherEnhancedTextView_weather_drawableBottomWidth,
		R.styleable.WeatherEnhancedTextView_weather_drawableBottomHeight } };

    /** 一定要从0-3顺序对应左上右下 */
    private final int[][] drawableSizes = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    /**
     * Color.TRANSPARENT means no tint, so a fully transparent tint cannot be applied.
     */
    private int tintColor;

    public EnhancedTextView(Context context) {
	super(context);

	initAttributes(context, null, 0);
    }

    public EnhancedTextView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public EnhancedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);

	initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
	if (attrs != null) {
	    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeatherEnhancedTextView,
		    defStyleAttr, 0);

	    tintColor = typedArray.getColor(R.styleable.WeatherEnhancedTextView_weather_drawableTint, Color.TRANSPARENT);

	    // 解析Drawables
	    Drawable[] drawables = getCompoundDrawables(); // [1]获取原生的Drawables
	    // A side counts only if its drawable exists and it has both sizes above 0 or a tint is
	    // set; for example width 24px with height 0 is stored but not used, and the drawable keeps
	    // its own bounds.
	    int drawableCount = drawables == null ? 0 : drawables.length;
	    boolean isFoundDrawable = false;
	    for (int i = 0; i < drawableCount; i++) {

		int drawableWidth = typedArray.getDimensionPixelSize(drawableSizeIds[i][0], 0);
		int drawableHeight = typedArray.getDimensionPixelSize(drawableSizeIds[i][1], 0);
		// 存入化简的配置中 以做备份
		drawableSizes[i][0] = drawableWidth;
		drawableSizes[i][1] = drawableHeight;
		// 查看是否有Drawable存在
		if ((drawableHeight > 0 && drawableWidth > 0) || tintColor != Color.TRANSPARENT) {
		    if (drawables[i] != null) {
			isFoundDrawable = true;
		    }
		}
	    }

	    // Setting the same drawables again sends them through the override so the stored sizes and
	    // tint are applied.
	    if (isFoundDrawable) {
		/**
		 * 必须重新设置Drawable参数，动态修改属性{@link EnhancedTextView#drawableSizes} 才能生效
		 */
		setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	    }

	    typedArray.recycle();
	}
    }

    /**
     * 设置Drawables的颜色
     * @param color
     *            呈现的颜色
     */
    public void setCompoundDrawablesTint(int color) {
	tintColor = color;
	Drawable[] drawables = getCompoundDrawables();
	setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 1 重写改方法可以实时监听Drawable尺寸的变化 <br>
     * 2 对Drawable进行颜色过滤 <br>
     * 3 取回系统默认设置的大小 <br>
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
	// The superclass constructor can call this before this class's field initialisers run, while
	// drawableSizes is still null, so the drawables are then passed through unchanged.
	if (this.drawableSizes == null) {
	    super.setCompoundDrawables(left, top, right, bottom);
	    return;
	}
	
	Drawable[] drawables = { left, top, right, bottom };
	for (int i = 0; i < 4; i++) {
	    if (drawables[i] != null) {
		int width = drawableSizes[i][0];
		int height = drawableSizes[i][1];
		// Sizes are used only when both are positive; otherwise the bounds the drawable already
		// has are kept.
		if (height > 0 && width > 0) { // 自定义尺寸设置
		    drawables[i].setBounds(0, 0, width, height);
		}
		if (tintColor != Color.TRANSPARENT) {
		    // mutate gives this view its own drawable state, so the colour filter does not spread
		    // to other users of the same drawable resource; SRC_ATOP paints the tint only where
		    // the drawable has pixels.
		    drawables[i] = drawables[i].mutate();
		    drawables[i].setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
		}
	    }
	}

	super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
    /**
     * Returning false lets the view be drawn with alpha directly instead of through an offscreen
     * layer.
     */
    @Override
    public boolean hasOverlappingRendering(){
	return false;
    }
}
