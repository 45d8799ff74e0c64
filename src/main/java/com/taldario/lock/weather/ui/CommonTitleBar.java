/*
 * Title bar that inflates its own layout and reads title text, back icon, back visibility and
 * colours from XML attributes in its constructor. When the back arrow is enabled, tapping it
 * finishes the hosting Activity and then notifies an optional listener; the arrow is turned around
 * for Arabic.
 */
package com.taldario.lock.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.lock.weather.R;

import java.util.Locale;

/**
 * 通用的标题栏
 */
public class CommonTitleBar extends RelativeLayout {
    private View backArrow;
    private TextView titleView;

    private TitleBarBackListener backListener;
    private ImageView backImage;

    public CommonTitleBar(Context context) {
        this(context,null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.superlock_title_bar, this);
        backArrow = findViewById(R.id.title_bar_back_arrow);
        backImage = (ImageView) findViewById(R.id.back_img);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        View titleRootView = findViewById(R.id.title_root_view);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        try {
            CharSequence cs = array.getString(R.styleable.CommonTitleBar_superlock_bar_title);
            // A missing title attribute becomes an empty string, so the title view is cleared
            // rather than keeping text from the layout.
            String str = cs == null ? "" : String.valueOf(cs);
            setTitle(str);

            Drawable drawable = array.getDrawable(R.styleable.CommonTitleBar_common_title_back);
            // The back arrow is hidden and gets no click handler unless the attribute is set to
            // true.
            boolean backVisible = array.getBoolean(R.styleable.CommonTitleBar_superlock_bar_back_visible, false);

            if(drawable != null){
                backImage.setImageDrawable(drawable);
            }
            if(backVisible){
                backArrow.setVisibility(VISIBLE);
                setOnBackClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackClick();
                    }
                });
            }else{
                backArrow.setVisibility(GONE);
            }

            // Without the attributes, the background falls back to weather_blue and the title text
            // to white.
            int backgroundColor = array.getColor(R.styleable.CommonTitleBar_super_title_bar_bg, getResources().getColor(R.color.weather_blue));
            titleRootView.setBackgroundColor(backgroundColor);
            int titleColor = array.getColor(R.styleable.CommonTitleBar_common_title_text_color, getResources().getColor(R.color.white));
            titleView.setTextColor(titleColor);
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            array.recycle();
        }
        // Only the arrow is turned for Arabic; other right-to-left languages keep it as it is.
        if("ar".equalsIgnoreCase(Locale.getDefault().getLanguage())){
            backArrow.setRotation(180);
        }
    }

    /**
     * finish runs before the listener is told, so the listener still runs on a finishing Activity;
     * with a non-Activity context only the listener acts.
     */
    private void onBackClick() {

        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
        if (backListener != null) {
            backListener.onBackClick();
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    /**
     * Private because back clicks are wired only from the visibility attribute; callers use
     * setOnTitleBarBackListener instead.
     */
    private void setOnBackClickListener(OnClickListener listener) {
        backArrow.setOnClickListener(listener);
    }

    public void setOnTitleBarBackListener(TitleBarBackListener backListener) {
        this.backListener = backListener;
    }

    public interface TitleBarBackListener {
        void onBackClick();
    }
}
