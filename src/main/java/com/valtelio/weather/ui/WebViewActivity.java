/*
 * Shows the page named by the intent's "url" extra in a WebView, and finishes at once when that
 * extra is missing or empty. Both back-icon fields point to the same view, and a tap on it closes
 * the activity. onDestroy detaches and releases the WebView before the activity itself is
 * destroyed.
 */
package com.valtelio.weather.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.baselib.ui.activity.BaseActivity;
import com.common.weather.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    public String url = "";
    private WebView webView;
    private ImageView ivBack;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setStatusBarColor(getResources().getColor(R.color.color_white));
        setLightStatusBar(true);
        initViews();
    }

    private void initViews() {
        webView = findViewById(R.id.webview);
        ivBack = findViewById(R.id.iv_back);
        back = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        back.setOnClickListener(this);
        configureWebSettings();
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        if (getIntent() != null) {
            String pageUrl = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(pageUrl)) {
                webView.loadUrl(pageUrl);
            } else {
                finish();
            }
        }
    }

    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        // Script, DOM storage and database stay on below, while file access, content access and
        // geolocation are off.
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setGeolocationEnabled(false);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // Off, so a link or script that opens a new window loads the page in this view.
        settings.setSupportMultipleWindows(false);
        settings.supportMultipleWindows();
        settings.setAllowFileAccess(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowContentAccess(false);
        // Fixed at 100 percent so page text does not scale with the system font size.
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Media waits for a user gesture before playing; the call is made only above API 17.
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keeps http resources out of https pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is removed from its parent first. Loading is then stopped, script disabled,
            // and history and child views cleared before destroy() releases it, all ahead of
            // super.onDestroy().
            ViewParent parent = webView.getParent();
            if (parent != null){
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
