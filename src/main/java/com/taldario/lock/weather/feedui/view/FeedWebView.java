package com.taldario.lock.weather.feedui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class FeedWebView extends WebView {

    public FeedWebView(Context context) {
        this(context, null);
    }

    public FeedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        configureSettings(context);

        // Being focusable in touch mode lets page inputs take keyboard input and lets the view
        // receive the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void configureSettings(Context context) {
        WebSettings webSettings = getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(context.getCacheDir().getPath());
        webSettings.setDatabaseEnabled(true);
    }

    @Override
    public void loadUrl(String url) {
        // URLs without a scheme are loaded over http
        if (url.startsWith("http://") || url.startsWith("https://")) {
            super.loadUrl(url);
        } else {
            super.loadUrl("http://" + url);
        }
    }

    /**
     * Returns whether a page was popped, so the caller can handle back itself when the history is
     * empty.
     */
    public boolean goBackIfPossible() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when there is history; otherwise the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
