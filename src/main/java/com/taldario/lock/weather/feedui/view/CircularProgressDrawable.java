/*
 * Draws an endlessly spinning progress arc whose length grows and shrinks while it steps through a
 * list of colors. Three chained ValueAnimators write the fields that draw() reads. The rotation
 * animator loops a 0–360 angle. The sweep and reverse animators start each other from their end
 * listeners, growing the arc from minSweepAngle to maxSweepAngle and back. At each switch
 * baseRotation is shifted so the arc doesn't jump. In the last 30% of each reverse pass the paint
 * blends toward the next color, which becomes currentColor when the next forward pass begins. A
 * collapse animator can shrink the arc and then call stop(), and the nested Builder supplies the
 * settings, from resources or fixed values.
 */
package com.taldario.lock.weather.feedui.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.taldario.lock.weather.R;

/**
 * Implements Animatable so a host can start and stop it; isRunning reports the running flag rather
 * than asking any animator.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    public enum StrokeCap {
        NORMAL,
        ROUNDED,
    }

    //evaluate currentColor
    private final static ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    /**
     * Divisor for both sweep durations, 600 / sweepSpeed ms: 1 gives 600 ms, 2 gives 300 ms; only
     * read when the animators are built.
     */
    private float sweepSpeed;
    /**
     * Divisor for the turn period, 2000 / rotationSpeed ms per full revolution.
     */
    private float rotationSpeed;

    private float strokeWidth;
    /**
     * Rectangle the stroke is centred on, recomputed in onBoundsChange; it stays empty until
     * bounds are set.
     */
    private final RectF arcBounds = new RectF();
    private Paint arcPaint;

    // the currentColor to actually use when drawing
    private int currentColor;

    // the index in the color array of the possible color
    private int colorIndex;

    // the possible colors we can use for the arc
    private int[] colors;

    private ValueAnimator sweepAnimator;
    private ValueAnimator reverseAnimator;
    private ValueAnimator rotationAnimator;
    private ValueAnimator fadeAnimator;

    /**
     * Arc length in degrees, written by the sweep and reverse update listeners.
     */
    private float currentSweep;
    /**
     * Angle from the rotation animator; draw subtracts baseRotation from it to get the arc's
     * start.
     */
    private float rotationAngle = 0f;
    private boolean firstSweep;
    // the rotation offset to move the start position of the arc
    private float baseRotation = 0f;
    /**
     * True while the arc grows with its start fixed; false while it shrinks with its end fixed,
     * which draw handles by moving the start.
     */
    private boolean isForward;
    /**
     * Multiplier on the drawn sweep: 1 draws it whole, 0 draws nothing; the collapse animator
     * lowers it and resetForSweep restores 1.
     */
    private float shrinkFraction = 1.0f;

    /**
     * Changed only by start and stop, so both return early when called twice.
     */
    private boolean running;

    // the sweep angle range
    private int minSweepAngle;
    private int maxSweepAngle;

    // animation interpolators
    private Interpolator sweepInterpolator;
    private Interpolator rotationInterpolator;

    //默认的Interpolator实例
    private final static Interpolator defaultSweepInterpolator = new DecelerateInterpolator();
    private final static Interpolator defaultRotationInterpolator = new LinearInterpolator();
    /**
     * Drives the fixed 200 ms collapse.
     */
    public final static Interpolator fadeInterpolator = new LinearInterpolator();

    /**
     * colors needs at least one entry because index 0 is read at once; initAnimators runs last
     * because it reads the speeds, angles and interpolators assigned above.
     */
    private CircularProgressDrawable(int[] colors, float strokeWidth, float sweepSpeed, float rotationSpeed, int minSweepAngle,
                                     int maxSweepAngle, StrokeCap strokeCap, Interpolator rotationInterpolator, Interpolator sweepInterpolator) {
        super();
        this.sweepInterpolator = sweepInterpolator;
        this.rotationInterpolator = rotationInterpolator;
        this.strokeWidth = strokeWidth;
        this.colorIndex = 0;
        this.colors = colors;
        this.currentColor = this.colors[0];
        this.sweepSpeed = sweepSpeed;
        this.rotationSpeed = rotationSpeed;
        this.minSweepAngle = minSweepAngle;
        this.maxSweepAngle = maxSweepAngle;
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        // ROUNDED maps to a round cap; any other value gives a flat butt cap.
        arcPaint.setStrokeCap(strokeCap == StrokeCap.ROUNDED ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        arcPaint.setColor(this.colors[0]);

        initAnimators();
    }


    /**
     * firstSweep true makes the first sweep grow from 0 instead of minSweepAngle. The sweep end
     * listener clears it.
     */
    private void resetForSweep() {
        firstSweep = true;
        shrinkFraction = 1.0f;
        // Puts the paint back on currentColor, dropping any partial blend left by a reverse pass
        // that was cancelled during its fade.
        arcPaint.setColor(currentColor);
    }

    // 'override' methods

    @Override
    public void draw(Canvas canvas) {

        // baseRotation grows at every forward/reverse switch, so subtracting it here keeps the
        // drawn arc continuous across the switch.
        float startAngle = rotationAngle - baseRotation;

        float sweepAngle = currentSweep;
        if (!isForward) {
            // In reverse the end edge stays fixed, so the start is pushed on by 360 - sweep: at
            // sweep 300 the start moves 60°, and as the sweep falls to 20 it moves 340°, so the
            // tail catches up with the head.
            startAngle = startAngle + (360 - sweepAngle);
        }
        startAngle = startAngle % 360;

        // circle is shrinking
        if (shrinkFraction < 1.0f) {
            // Shrinking keeps the arc's end and moves its start toward it: with sweep 200 and
            // shrinkFraction 0.25, 50° is drawn, starting 150° later than before.
            final float shrinkage = shrinkFraction * sweepAngle;
            startAngle = (startAngle + (sweepAngle - shrinkage)) % 360;

            sweepAngle = shrinkage;
        }

        // useCenter false strokes only the arc, with no wedge lines to the centre.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // inset the arc bounds by half the stroke width
        arcBounds.left = bounds.left + strokeWidth / 2f + .5f;
        arcBounds.right = bounds.right - strokeWidth / 2f - .5f;
        arcBounds.top = bounds.top + strokeWidth / 2f + .5f;
        arcBounds.bottom = bounds.bottom - strokeWidth / 2f - .5f;
    }

    private void startForwardSweep() {
        isForward = true;
        // At the end of a reverse pass the start sat at rotation - base + 360 - minSweepAngle;
        // adding minSweepAngle here makes rotation - base land on that same angle mod 360.
        baseRotation += minSweepAngle;
    }

    private void startReverseSweep() {
        isForward = false;
        // When the reverse pass starts, the sweep equals maxSweepAngle and draw adds 360 -
        // maxSweepAngle to the start, so adding the same amount to baseRotation leaves the start
        // where the forward pass left it.
        baseRotation += (360 - maxSweepAngle);
    }

    private void initAnimators() {
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setInterpolator(rotationInterpolator);
        rotationAnimator.setDuration((long) (2000 / rotationSpeed));
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // RESTART wraps 360 back to 0, which is the same angle, so the loop shows no jump.
                float angle = 360 * animation.getAnimatedFraction();
                setRotationAngle(angle);
            }
        });
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);


        // The animator's own value range is not read; the update listener derives the sweep from
        // the fraction instead.
        sweepAnimator = ValueAnimator.ofFloat(minSweepAngle, maxSweepAngle);
        sweepAnimator.setInterpolator(sweepInterpolator);
        sweepAnimator.setDuration((long) (600 / sweepSpeed));
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float newSweepAngle;
                // The first pass after start() grows from 0 rather than minSweepAngle: with min 20
                // and max 300, fraction 0.5 gives 150 on the first pass and 160 on later ones.
                if (firstSweep) {
                    newSweepAngle = fraction * (maxSweepAngle);
                } else {
                    newSweepAngle = minSweepAngle + fraction * (maxSweepAngle - minSweepAngle);
                }
                setCurrentSweep(newSweepAngle);

            }
        });


        sweepAnimator.addListener(new Animator.AnimatorListener() {
            // ValueAnimator.cancel() calls onAnimationEnd after onAnimationCancel, so this flag
            // stops a cancelled sweep from starting the reverse pass.
            boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                // Also covers the first sweep after start(), which is not preceded by
                // startForwardSweep.
                isForward = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // switch to the reverse sweep
                    firstSweep = false;
                    startReverseSweep();

                    // Sweep and reverse start each other from their end listeners, which makes the
                    // endless grow-and-shrink cycle; rotation runs on its own.
                    reverseAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });


        reverseAnimator = ValueAnimator.ofFloat(maxSweepAngle, minSweepAngle);
        reverseAnimator.setInterpolator(sweepInterpolator);
        reverseAnimator.setDuration((long) (600 / sweepSpeed));
        reverseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //fraction范围[0,1]
                float fraction = animation.getAnimatedFraction();

                float newSweepAngle;

                // Goes from max down to min as the fraction rises: with 20 and 300, fraction 0.25
                // gives 230.
                newSweepAngle = maxSweepAngle - fraction * (maxSweepAngle - minSweepAngle);

                setCurrentSweep(newSweepAngle);

                //根据逆向动画完成的程度渐变到下一种颜色
                //标记该过程的duration
                long duration = animation.getDuration();
                //标记当前动画进度
                float currentPlayTime = animation.getCurrentPlayTime();

                //逆向动画已经播放了 percent 这么多长的时间
                float percent = currentPlayTime / duration;

                //在生成的colors间进行渐变
                if (colors.length > 1 && percent > 0.7f) {
                    //利用argbEvaluator获取渐变项的currentColor
                    //设置currentColor的起始点为原colors数组中的colorIndex项
                    int from = currentColor;
                    //终点为currentColor的referencePoint=(colorIndex+1)处的currentColor,首尾相连
                    int to = colors[(colorIndex + 1) % colors.length];
                    //percent即是渐变的权重，值越大，呈现效果越接近to
                    int newColor = (int) argbEvaluator.evaluate((percent - 0.7f) / 0.3f, from, to);
                    // The blend begins after 70% of the play time and rescales the last 30% to a
                    // 0–1 weight, so at 85% the color is halfway. It uses elapsed time rather than
                    // the interpolated fraction, so it advances evenly even under the decelerating
                    // sweep. The from color stays currentColor throughout, because currentColor
                    // advances only when the pass ends. A single color is never blended.
                    arcPaint.setColor(newColor);
                }


            }
        });


        reverseAnimator.addListener(new Animator.AnimatorListener() {
            boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Same guard as the sweep listener: a cancelled reverse pass must not restart the
                // forward sweep.
                if (!cancelled) {
                    startForwardSweep();
                    //重新开始动画前，将currentColor更新
                    colorIndex = (colorIndex + 1) % colors.length;
                    currentColor = colors[colorIndex];
                    arcPaint.setColor(currentColor);
                    sweepAnimator.start();

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });

        // Runs 200 ms regardless of sweepSpeed, while rotation and sweep keep animating
        // underneath.
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setInterpolator(fadeInterpolator);
        fadeAnimator.setDuration(200);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {

                // shrink fraction goes from 1 to 0 as we fade out
                final float fraction = animation.getAnimatedFraction();
                // For example, fraction 0.3 leaves 70% of the current arc drawn.
                setShrinkFraction(1f - fraction);

            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set to 0 even when cancelled, so the arc stays hidden until start() resets it;
                // only a collapse that finished normally calls stop().
                setShrinkFraction(0f);
                if (!cancelled) {
                    stop();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        running = true;
        // State is reset before the animators start, so their first update already sees firstSweep
        // and a full shrinkFraction.
        resetForSweep();
        rotationAnimator.start();
        sweepAnimator.start();
        invalidateSelf();

    }

    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }
        // Cleared before cancelling, so a stop() reached again from a listener returns at the
        // guard.
        running = false;
        cancelAnimators();
        invalidateSelf();

    }

    /**
     * Cancelling sets each listener's cancelled flag, which breaks the sweep/reverse hand-off
     * chain.
     */
    private void cancelAnimators() {
        rotationAnimator.cancel();
        sweepAnimator.cancel();
        reverseAnimator.cancel();
        fadeAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        // Each animator frame calls a setter, and invalidateSelf here is what schedules the
        // redraw.
        invalidateSelf();
    }

    public void setCurrentSweep(float sweepAngle) {
        currentSweep = sweepAngle;
        invalidateSelf();
    }

    private void setShrinkFraction(float shrinkFract) {
        shrinkFraction = shrinkFract;
        invalidateSelf();
    }

    /*
     * the builder for CircularProgressDrawable
     */
    public static class Builder {

        private float strokeWidth;
        private float sweepSpeed;
        private float rotationSpeed;
        private int minSweepAngle;
        private int maxSweepAngle;

        private Interpolator sweepInterpolator;
        private Interpolator rotationInterpolator;

        // the possible colors to use for the arc as they sweep
        private int[] colors;

        private StrokeCap strokeCap;

        // material selects fixed defaults instead of the resource values
        public Builder(Context ctx, boolean material) {
            // The interpolators are fixed to the shared defaults; the builder has no setter for
            // them.
            sweepInterpolator = defaultSweepInterpolator;
            rotationInterpolator = defaultRotationInterpolator;
            initDefaults(ctx, material);
        }

        public Builder(Context ctx) {
            this(ctx, false);
        }

        /**
         * Stroke width always comes from resources and both speeds start at 1, which means 2000 ms
         * per turn and 600 ms per sweep; material picks blue and 20–300° instead of the resource
         * color and angles.
         */
        private void initDefaults(Context ctx, boolean material) {
            final Resources res = ctx.getResources();
            strokeWidth = res.getDimension(R.dimen.cpb_default_stroke_width);
            sweepSpeed = 1f;
            rotationSpeed = 1f;
            if (material) {
                colors = new int[]{Color.BLUE};
                minSweepAngle = 20;
                maxSweepAngle = 300;
            } else {
                colors = new int[]{res.getColor(R.color.cpb_default_color)};
                minSweepAngle = res.getInteger(R.integer.cpb_default_min_sweep_angle);
                maxSweepAngle = res.getInteger(R.integer.cpb_default_max_sweep_angle);
            }
            strokeCap = StrokeCap.ROUNDED;
        }

        public Builder setColor(int color) {
            // Replaces any list from setColors with one color, so no cross-fade happens.
            this.colors = new int[]{color};
            return this;
        }

        public Builder setColors(int[] colors) {
            // Checked by Preconditions before it is stored; the array itself is kept, not copied
            // here.
            Preconditions.checkColors(colors);
            this.colors = colors;
            return this;
        }

        public Builder setSweepSpeed(float sweepSpeed) {
            Preconditions.checkSpeed(sweepSpeed);
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder setRotationSpeed(float rotationSpeed) {
            Preconditions.checkSpeed(rotationSpeed);
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder setMinSweepAngle(int minSweepAngle) {
            Preconditions.checkAngle(minSweepAngle);
            this.minSweepAngle = minSweepAngle;
            return this;
        }

        public Builder setMaxSweepAngle(int maxSweepAngle) {
            Preconditions.checkAngle(maxSweepAngle);
            this.maxSweepAngle = maxSweepAngle;
            return this;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            Preconditions.checkPositiveOrZero(strokeWidth, "StrokeWidth");
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CircularProgressDrawable build() {
            // Each call makes a new drawable with its own animators; setters called after build do
            // not change it.
            return new CircularProgressDrawable(colors, strokeWidth, sweepSpeed, rotationSpeed, minSweepAngle, maxSweepAngle, strokeCap, rotationInterpolator, sweepInterpolator);
        }
    }
}
