/*
 * Shows eight building images that switch between day and night drawables and rise into place
 * after inflation. The constructor inflates building_layout into this frame. onFinishInflate then
 * looks up the image views, picks drawables to match WeatherUtils.isNight(), and schedules one
 * delayed rise per building. The night field holds the last mode applied, so images are reloaded
 * only when that mode flips.
 */
package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import clean.BezierInterpolator;
import clean.DisplayUtils;
import clean.WeatherUtils;

import com.taldario.lock.weather.R;

/**
 * Inflates building_layout into itself, keeps the building images in step with
 * WeatherUtils.isNight() and lifts the buildings in a staggered rise.
 */
public class BuildingLayout extends FrameLayout {
    /**
     * Set once in findViews and null until onFinishInflate runs; updateBuildingImages and
     * startRiseAnimations dereference every one of them, so they need that lookup first.
     */
    ImageView buildingA;
    ImageView buildingC;
    ImageView buildingE;

    ImageView buildingB;
    ImageView buildingD;
    ImageView buildingG;

    ImageView buildingH;
    ImageView buildingI;

    /**
     * Mode last applied to the images. It starts false, so in daytime the first update returns
     * early and the layout's own drawables stay.
     */
    boolean night;

    public BuildingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuildingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Adds building_layout's children directly under this frame, so findViews can reach them
        // by id.
        inflate(context, R.layout.building_layout, this);
    }

    private void findViews() {
        buildingA = (ImageView) findViewById(R.id.building_iv_a);
        buildingB = (ImageView) findViewById(R.id.building_iv_b);
        buildingC = (ImageView) findViewById(R.id.building_iv_c);
        buildingD = (ImageView) findViewById(R.id.building_iv_d);
        buildingE = (ImageView) findViewById(R.id.building_iv_e);
        buildingG = (ImageView) findViewById(R.id.building_iv_g);
        buildingH = (ImageView) findViewById(R.id.building_iv_h);
        buildingI = (ImageView) findViewById(R.id.building_iv_i);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup must come before the image update and the animations, which use every
        // building field.
        findViews();
        updateBuildingImages();
        startRiseAnimations();
    }

    public void updateBuildingImages() {
        // Returns without touching resources while the mode is unchanged, so repeated calls cost
        // one isNight() check.
        if (night == WeatherUtils.isNight()) {
            return;
        }

        night = WeatherUtils.isNight();
        if (night) {
            // B and A share one drawable in both modes.
            buildingB.setImageResource(R.drawable.night_building_a);
            buildingA.setImageResource(R.drawable.night_building_a);
            buildingC.setImageResource(R.drawable.night_building_c);
            buildingD.setImageResource(R.drawable.night_building_d);
            buildingE.setImageResource(R.drawable.night_building_e);
            buildingH.setImageResource(R.drawable.night_building_h);
            buildingG.setImageResource(R.drawable.night_building_g);
            buildingI.setImageResource(R.drawable.night_building_i);
        } else {
            buildingB.setImageResource(R.drawable.building_a);
            buildingA.setImageResource(R.drawable.building_a);
            buildingC.setImageResource(R.drawable.building_c);
            buildingD.setImageResource(R.drawable.building_d);
            buildingE.setImageResource(R.drawable.building_e);
            buildingH.setImageResource(R.drawable.building_h);
            buildingG.setImageResource(R.drawable.building_g);
            buildingI.setImageResource(R.drawable.building_i);
        }
    }

    private void playRiseAnimation(View target) {
        // Shifts the drawn view up by 61dp from its laid-out spot. A TranslateAnimation moves only
        // what is drawn, not the view's bounds or touch area.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -DisplayUtils.dpToPx(getContext(), 61.0f));
        // Keeps each building drawn at the raised spot after its 400 ms run, instead of snapping
        // back down.
        animation.setFillAfter(true);
        animation.setDuration(400);
        animation.setInterpolator(new BezierInterpolator(0.85f, 1.6f, 1.0f, 1.28f));
        target.startAnimation(animation);
    }

    public void startRiseAnimations() {
        // Refreshes the images first, so the buildings rise showing the current mode.
        updateBuildingImages();

        buildingC.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRiseAnimation(buildingC);
            }
        }, 130);

        buildingA.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRiseAnimation(buildingA);
            }
        }, 130);

        buildingB.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRiseAnimation(buildingB);
            }
        }, 160);

        buildingD.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRiseAnimation(buildingD);
            }
        }, 170);

        buildingE.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRiseAnimation(buildingE);
            }
        }, 180);

        buildingG.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRiseAnimation(buildingG);
            }
        }, 190);

        buildingH.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRiseAnimation(buildingH);
            }
        }, 200);

        buildingI.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRiseAnimation(buildingI);
            }
        }, 210);
    }

}
