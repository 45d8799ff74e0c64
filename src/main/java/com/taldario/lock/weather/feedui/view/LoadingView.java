/*
 * Wraps the image from loading_layout in a frame and shows it bouncing while loading; startLoading
 * and stopLoading only call show and hide.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import clean.DisplayUtils;

import com.taldario.lock.weather.R;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context,null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.loading_layout,this);
        // This image is the one that show animates.
        loadingImage = (ImageView)findViewById(R.id.loading_iv);
    }

    ImageView loadingImage;
    public  void show(){
        setVisibility(VISIBLE);
        startLoadingAnimation(loadingImage);
    }
    public void startLoading() {
        show();
    }

    public void stopLoading() {
        hide();
    }

    /**
     * GONE hides the frame and also frees its layout space.
     */
    public  void hide(){
        setVisibility(GONE);
    }
    /**
     * Moves the view up 10dp and back over 300 ms, reversing on each of up to 10000 repeats,
     * easing at both ends.
     */
    private void startLoadingAnimation(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -DisplayUtils.dpToPx(getContext(),10));
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setRepeatCount(10000);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(translateAnimation);
    }
}
