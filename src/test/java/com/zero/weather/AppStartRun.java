/*
 * Walks the app's start-up as a user would, by name rather than in the suite. It resolves the
 * launcher activity for the package, then repeatedly builds the started activity, lets the main
 * looper run a second and saves a screenshot. If a dialog with a btn button is showing, it taps
 * that button, then follows whatever activity was started next. On HomeActivity it grants every
 * permission asked for, feeds one network location fix and waits for the title to fill. It then
 * saves a final screenshot and stops. Screenshots are numbered in order by the shared count.
 */
package com.zero.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.taldario.lock.weather.WeatherTestSupport;
import com.zero.weather.biz.home.HomeActivity;
import com.zero.weather.biz.home.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: runs the app from the manifest's launcher against the weather server
 * stand-in, follows each screen it opens (agreeing at the gate, locating at a fixed point) and
 * writes a screenshot of each to target/screens/. Not part of the test suite (run by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {
    /**
     * A path relative to the working directory; mkdirs in run creates it if absent.
     */
    private final File dir = new File("target/screens");
    /**
     * Incremented before each write, so the files are numbered 01, 02, ... in the order the
     * screens were shot.
     */
    private int count;

    @Test
    public void run() throws Exception {
        WeatherTestSupport.setUp();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames run as the clock moves
        dir.mkdirs();
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.precise.weather.forecast");
        // Turns the implicit launcher query into an explicit component, because the loop below
        // needs a class name to build each activity.
        next = new Intent().setComponent(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.getComponentName());
        android.location.LocationManager locations = (android.location.LocationManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Enabling the network provider lets the simulated fix below reach listeners registered
        // for it.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        // Ends when an activity starts nothing further, or through the break after HomeActivity.
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog is drawn over its activity, so its decor view becomes the top layer
            // of the screenshot.
            View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            shot(type.getSimpleName(), activity.getWindow().getDecorView(), top);
            // Taps the dialog's btn button to move on; at the agreement gate that is the agree
            // button.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn) != null) {
                dialog.findViewById(R.id.btn).performClick();
            }
            if (activity instanceof HomeActivity) {
                activity.findViewById(R.id.loading_iv).clearAnimation(); // idle() would play its 50 minutes
                android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
                fix.setLatitude(51.5);
                fix.setLongitude(-0.1);
                fix.setTime(System.currentTimeMillis());
                // each step asks once its headless fragment is added: idle, then answer
                for (int i = 0; i < 3; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                    if (request == null) {
                        break;
                    }
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                    // Calling onRequestPermissionsResult directly delivers the answer a system
                    // dialog would have given.
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
                }
                shadowOf(locations).simulateLocation(fix);
                final HomeActivity home = (HomeActivity) activity;
                // The loading is finished once the bar title has any text.
                HomeActivityTest.awaitMoving(() -> ((android.widget.TextView) home.findViewById(R.id.bar_title)).getText().length() > 0);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                shot("HomeActivity-loaded", home.getWindow().getDecorView(), home.getWindow().getDecorView());
                // Home is the last screen followed; leaving the loop here skips reading its next
                // started activity.
                break;
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screenshots: " + dir.getAbsolutePath());
    }

    private void shot(String name, View screen, View top) throws Exception {
        // A width of zero means the decor view was never laid out, and Bitmap.createBitmap would
        // reject a zero size.
        if (screen.getWidth() == 0) {
            return; // a screen without a window (the launcher's pass-through)
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (top != screen) {
            // Centers the top layer horizontally and aligns it to the bottom. For a 320x470 screen
            // and a 280x200 dialog the canvas moves by (20, 270) before the dialog is drawn.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, screen.getHeight() - top.getHeight());
            top.draw(canvas);
        }
        // The name joins the running number and the screen name, so the third shot of
        // SplashActivity becomes 03-SplashActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file);
    }
}
