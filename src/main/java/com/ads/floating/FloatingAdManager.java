/*
 * Holds at most one floating ad and decides when to show it. showFloatingAd checks the install
 * cooldown, the scene switch and the close cooldown in FloatingAdPrefs, then loads the ad. It
 * attaches the view to the activity once onShow fires. dismissAd resets, detaches and drops the
 * view, so the next show builds a fresh one.
 */
package com.ads.floating;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingAdManager {
    public static FloatingAdManager instance = null;
    private FloatingAd floatingAd = null;

    /**
     * Created once under the class lock. Later calls return the same instance.
     */
    public static FloatingAdManager getInstance() {
        if (instance == null) {
            synchronized (FloatingAdManager.class) {
                if (instance == null) {
                    instance = new FloatingAdManager();
                }
            }
        }
        return instance;
    }

    public void showFloatingAd(final Activity activity, int scene) {
        if (activity == null) return;

        // Within the install cooldown, nothing is shown or dismissed.
        if (FloatingAdPrefs.getInstance(activity).isInCooldown()) return;

        if (!FloatingAdPrefs.getInstance(activity).isSceneEnabled(scene)) {
            // A disabled scene removes any view already showing, with the reason cloud_close.
            dismissAd("cloud_close");
            return;
        }

        if (!FloatingAdPrefs.getInstance(activity).isCooldownOver()) {
            // Before the close cooldown has passed, any existing view is removed with an empty
            // reason.
            dismiss();
            return;
        }

        if (floatingAd == null) {
            floatingAd = new FloatingAd(activity);
        }
        // The shared flag is set once a view has been attached, so repeat calls never attach a
        // second time.
        if (floatingAd.isClosed()) return;

        // On the first show, FloatingAdLoader has no config yet, so this call has no effect.
        FloatingAdLoader.prefetch(activity.getApplicationContext());

        floatingAd.loadAd(new FloatingAd.FloatingAdListener() {
            @Override
            public void onShow() {
                // Reads the field at callback time. If dismissAd ran while the ad was loading, the
                // field is null and nothing is attached.
                if (floatingAd == null || floatingAd.isClosed()) return;

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.END;

                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                int windowWidth = dm.widthPixels;
                int ratio = 1;
                // One third of the screen height minus 50 px. For example, a screen 1920 px tall
                // gives 640 - 50 = 590 px above the bottom edge.
                int bottomMargin = dm.heightPixels * ratio / 3 - 50;

                layoutParams.bottomMargin = bottomMargin;
                layoutParams.rightMargin = dpToPx(activity.getApplicationContext(), 5);

                activity.addContentView(floatingAd, layoutParams);

                // Later showFloatingAd calls stop at isClosed until dismissAd resets the flag.
                floatingAd.setClosed();
            }

            @Override
            public void onClose() {
                dismissAd("user_close");
            }
        });
    }


    public void dismiss() {
        dismissAd("");
    }

    public void dismissAd(String reason) {
        try {
            if (floatingAd != null) {
                floatingAd.reset(reason);
                // Not attached yet while its load is pending.
                if (floatingAd.getParent() != null) {
                    ((ViewGroup) floatingAd.getParent()).removeView(floatingAd);
                }
                // Dropped so the next showFloatingAd builds a new view.
                floatingAd = null;
            }
        } catch (Exception e) {
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dp at density
        // 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
