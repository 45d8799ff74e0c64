package clean;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Cubic Bezier from (0,0) to (1,1), solved for t by a linear search over 4096 steps.
 */
public class BezierInterpolator implements Interpolator {
    private final PointF mControlPoint1 = new PointF();
    private final PointF mControlPoint2 = new PointF();

    private int index = 0;

    public BezierInterpolator(float mC1x, float mC1y, float mC2x, float mC2y) {
        mControlPoint1.x = mC1x;
        mControlPoint1.y = mC1y;
        mControlPoint2.x = mC2x;
        mControlPoint2.y = mC2y;
    }

    @Override
    public float getInterpolation(final float input) {
        float t = input;
        // The search resumes at the last matched step because input is expected to rise between
        // calls; an input below that step (a restart or a reverse) searches again from the start.
        // If no step reaches the input, t stays at 4095/4096.
        if (cubicBezier(index * 1.0f / 4096, 0.0, mControlPoint1.x, mControlPoint2.x, 1.0) > input) {
            index = 0;
        }
        for (int i = index; i < 4096; i++) {
            t = i * 1.0f / 4096;
            // the x values of our input value is given by a cubic Bessier function
            // we can solve for proper t, plug into our y Bessier function to get the output value
            double x = cubicBezier(t, 0.0, mControlPoint1.x, mControlPoint2.x, 1.0);
            if (x >= input) {
                index = i;
                break;
            }
        }
        double y = cubicBezier(t, 0.0, mControlPoint1.y, mControlPoint2.y, 1.0);
        // Near the end of the curve the search position goes back to the start for the next run.
        if (y > 0.999) {
            index = 0;
        }
        return (float) y;
    }

    public static double cubicBezier(double t, double p0, double p1, double p2, double p3) {
        return (1 - t) * (1 - t) * (1 - t) * p0 +
                3 * (1 - t) * (1 - t) * t * p1 +
                3 * (1 - t) * t * t * p2 +
                t * t * t * p3;
    }
}
