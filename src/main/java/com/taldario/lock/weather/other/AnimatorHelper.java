/*
 * Keeps a static set of animators that are currently running by attaching one shared listener to
 * them. The listener adds an animator when it starts and removes it when it ends or is cancelled.
 * createFloatAnimator builds a ValueAnimator over the given float values with that listener
 * already attached, so callers only need to start it.
 */
package com.taldario.lock.weather.other;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.HashSet;

public class AnimatorHelper {
    /**
     * Holds an animator only from its start until its end or cancel; a repeat does not change
     * membership.
     */
    static HashSet<Animator> activeAnimators = new HashSet<>();
    static Animator.AnimatorListener trackingListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            activeAnimators.add(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activeAnimators.remove(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            activeAnimators.remove(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public static void addTrackingListener(Animator animator) {
        animator.addListener(trackingListener);
    }

    public static ValueAnimator createFloatAnimator(View obj, float... vals) {
        if (obj == null) {
            new RuntimeException();
        }
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(vals);
        AnimatorHelper.addTrackingListener(animator);
        return animator;
    }
}
