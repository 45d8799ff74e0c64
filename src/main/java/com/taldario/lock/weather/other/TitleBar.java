/*
 * Custom title bar that inflates its own layout, then sets up the title, background, back button,
 * divider and two optional right-hand buttons from TitleBar XML attributes. After construction,
 * the setters change the same child views found here. Purple is the fallback tint for the back
 * icon and for the second right button.
 */
package com.taldario.lock.weather.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldario.lock.weather.R;

public class TitleBar extends LinearLayout {
    private TextView title;
    private ImageView backIcon, rightBtnImage, rightBtn1Image;
    private LinearLayout titleLayout;
    private ViewGroup rightBtnLayout, rightBtnLayout1;
    private TextView rightBtnText;

    private View backBtn;

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The TypedArray stays open until every attribute is read and is recycled at the end of
        // the constructor.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TitleBar, defStyle, 0);

        // Inflation must come before the findViewById calls below, which would otherwise return
        // null.
        inflate(getContext(), R.layout.weather_title_bar, this);


        int color = context.getResources().getColor(R.color.purple);

        title = (TextView) findViewById(R.id.title);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        backBtn = findViewById(R.id.back);
        titleLayout = (LinearLayout) findViewById(R.id.titlebar_layout);
        rightBtnText = (TextView) findViewById(R.id.right_btn_textview);
        rightBtnLayout = (ViewGroup) findViewById(R.id.right_btn_layout);
        rightBtnImage = (ImageView) findViewById(R.id.right_btn_imageview);
        rightBtnLayout1 = (ViewGroup) findViewById(R.id.right_btn_layout1);
        rightBtn1Image = (ImageView) findViewById(R.id.right_btn1);
        // A missing or empty title is hidden with INVISIBLE, so it still takes up its space.
        String titleText = a.getString(R.styleable.TitleBar_weather_title);
        if (!TextUtils.isEmpty(titleText))
            title.setText(titleText);
        else
            title.setVisibility(View.INVISIBLE);

        title.setTextColor(a.getColor(R.styleable.TitleBar_weather_title_color, context.getResources().getColor(R.color.title)));

        // The background color defaults to white; a drawable background, when given, replaces it
        // because it is applied afterwards.
        titleLayout.setBackgroundColor(a.getColor(R.styleable.TitleBar_weather_bg_color, context.getResources().getColor(R.color.white)));

        Drawable drawableBg = a.getDrawable(R.styleable.TitleBar_weather_bg_drawable);
        if (drawableBg != null) {
            titleLayout.setBackgroundDrawable(drawableBg);
        }

        // SRC_ATOP tints only the icon's visible pixels with the chosen color.
        backIcon.setColorFilter(a.getColor(R.styleable.TitleBar_weather_back_color, color), PorterDuff.Mode.SRC_ATOP);


        boolean hideBack = a.getBoolean(R.styleable.TitleBar_weather_hideBack, false);
        // A hidden back button keeps its space, as in setBackIconVisible.
        backBtn.setVisibility(hideBack ? View.INVISIBLE : View.VISIBLE);

        boolean hideLine = a.getBoolean(R.styleable.TitleBar_weather_hideTitleDivider, false);
        findViewById(R.id.title_divider).setVisibility(hideLine ? View.GONE : View.VISIBLE);

        int backIconResId = a.getResourceId(R.styleable.TitleBar_weather_back, 0);
        // Resource id 0 means the attribute is absent, which leaves the layout's default icon.
        if (backIconResId > 0)
            backIcon.setImageResource(backIconResId);


        // The right button attribute may hold a drawable or text. The drawable read is tried first
        // and any failure is ignored, then the text is read. If neither gives a value, the button
        // area is made invisible.
        Drawable rightBtnDrawable = null;
        try {
            rightBtnDrawable = a.getDrawable(R.styleable.TitleBar_weather_right_btn);
        } catch (Exception e) {

        }
        if (rightBtnDrawable == null) {
            String rightBtnStr = a.getString(R.styleable.TitleBar_weather_right_btn);
            if (rightBtnStr == null) {
                setRightBtnVisible(false);
            } else {
                setRightBtnText(rightBtnStr);
            }
        } else {
            setRightBtnDrawable(rightBtnDrawable);
            // Only the image form is tinted, white by default; text keeps its layout color.
            rightBtnImage.setColorFilter(a.getColor(R.styleable.TitleBar_weather_right_btn_color, context.getResources().getColor(R.color.white)), PorterDuff.Mode.SRC_ATOP);
        }

        Drawable rightBtn1Drawable = a.getDrawable(R.styleable.TitleBar_weather_right_btn1);
        // The second right button is shown only when its drawable is given; otherwise its
        // visibility stays as the layout sets it.
        if (rightBtn1Drawable != null) {
            rightBtn1Image.setColorFilter(a.getColor(R.styleable.TitleBar_weather_right_btn1_color, color), PorterDuff.Mode.SRC_ATOP);
            rightBtnLayout1.setVisibility(View.VISIBLE);
            rightBtn1Image.setImageDrawable(rightBtn1Drawable);
        }

        a.recycle();
    }

    public void setTitleBackgroundDrawable(Drawable drawable) {
        titleLayout.setBackgroundDrawable(drawable);
    }

    public void setSettingEnable(boolean enable) {
        // Affects only the first right button's container, not the second.
        rightBtnLayout.setEnabled(enable);
    }

    public void setSingleLineFlag(boolean isSingleLine) {
        try {
            // Passing false does nothing, so this never undoes an earlier single-line setting.
            if (isSingleLine && title != null) {
                title.setSingleLine(true);
                title.setEllipsize(TextUtils.TruncateAt.END);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏不可见的返回按钮
     * 显示和隐藏返回按钮时，不影响布局
     */

    public void setBackIconVisible(boolean visible) {
        if (backBtn != null) {
            backBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    public void setTitle(String text) {
        if (title != null) {
            // Made visible first because the constructor hides the title when no text attribute
            // was given.
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }
    }

    public void setTitleColor(int color) {
        if (title != null)
            title.setTextColor(color);
    }

    public void setTitleVisible(int visible) {
        if (title != null)
            title.setVisibility(visible);
    }

    public void setBackIcon(int resId) {
        if (backIcon != null)
            backIcon.setImageResource(resId);
    }

    public void setBackIconColorFilter(int color) {
        if (backIcon != null)
            backIcon.setColorFilter(color);
    }

    /**
     * Colors the inner title layout instead of this view, so the bar's own background stays
     * unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (titleLayout != null)
            titleLayout.setBackgroundColor(color);
    }

    public void setRightBtnText(CharSequence text) {
        // Text and image share one button slot; showing one sets the other to GONE.
        setRightBtnVisible(true);
        rightBtnText.setText(text);
        rightBtnText.setVisibility(View.VISIBLE);
        rightBtnImage.setVisibility(View.GONE);
    }

    public void setRightBtnDrawable(Drawable d) {
        setRightBtnVisible(true);
        rightBtnImage.setImageDrawable(d);
        rightBtnText.setVisibility(View.GONE);
        rightBtnImage.setVisibility(View.VISIBLE);
    }

    public void setRightBtnVisible(boolean visible) {
        // INVISIBLE keeps the button's space so the title does not move.
        rightBtnLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightBtn1Visible(boolean visible) {
        rightBtnLayout1.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    public void setRightBtnColor(int color, PorterDuff.Mode mode) {
        // Applies to both text and image, so the color holds whichever form is shown.
        rightBtnText.setTextColor(color);
        rightBtnImage.setColorFilter(color, mode);
    }


    public void setRightBtnColorFilter(int color) {
        rightBtnText.setTextColor(color);
        rightBtnImage.setColorFilter(color);
    }


}
