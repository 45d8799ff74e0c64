/*
 * Checks two activities. WebViewActivity must load the "url" extra into its WebView with fixed
 * settings, and finish on the back button or when started without a URL. TransparentActivity must
 * set both translucent window flags on creation and clear them through setTranslucent(false). A
 * nested empty subclass gives Robolectric a concrete class of the latter to build.
 */
package com.valtelio.weather.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.common.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The in-app browser and the translucent bars of TransparentActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheUrlExtraAndBackFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/page.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
        // JavaScript on, mixed content never allowed and no multiple windows are the settings the
        // page is expected to open with.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertFalse(web.getSettings().supportMultipleWindows());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUrlFinishes() {
        // No "url" extra at all: the activity must already be finishing once setup returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        assertTrue(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Adds nothing to TransparentActivity; it only gives the test a class it can build.
     */
    public static class Translucent extends TransparentActivity {
    }

    @Test
    public void transparentActivitySetsAndClearsTranslucentBars() {
        ActivityController<Translucent> c = Robolectric.buildActivity(Translucent.class).setup();
        int bars = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Masking with both bits ignores every other window flag, so equality means both
        // translucent flags are set.
        assertEquals(bars, c.get().getWindow().getAttributes().flags & bars);
        c.get().setTranslucent(false);
        // After setTranslucent(false) neither bit may remain, so the masked value must be zero.
        assertEquals(0, c.get().getWindow().getAttributes().flags & bars);
    }
}
