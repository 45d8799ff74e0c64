/*
 * Builds a PolicyWebView on the application context and checks its link handling. The given URL
 * goes straight to the WebView, and ordinary http links are left to the WebView. A progress bar
 * shows until the chrome client reports 100. mailto links are consumed and turned into an
 * ACTION_SEND email intent, without crashing when no email app can take it.
 */
package com.zero.weather.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zero.weather.R;
import com.zero.weather.biz.user.PolicyWebView;
import com.zero.weather.utils.BrowserProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyWebViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsThePageAndHandsMailLinksToAnEmailApp() {
        PolicyWebView view = new PolicyWebView(app);
        WebView web = view.findViewById(R.id.webview);
        BrowserProgressBar bar = view.findViewById(R.id.browser_progress_bar);

        view.loadUrl("http://127.0.0.1/privacy.html");
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(web).getLastLoadedUrl());

        // false means the view does not intercept the link and the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/terms.html"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Progress 100 is the value that hides the bar; before it the bar stays visible.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // The mailto link is split into the EXTRA_EMAIL recipient array and the EXTRA_SUBJECT
        // taken from its subject query parameter, sent as message/rfc822.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com?subject=Hi"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With checkActivities on, Robolectric throws when no activity resolves a started intent;
        // the next call must still return true.
        shadowOf(app).checkActivities(true); // no email app: handled, no crash
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
    }
}
