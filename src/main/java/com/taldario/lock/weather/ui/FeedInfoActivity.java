/*
 * Shows a full-screen in-app browser with a back button and a header title that follows the page
 * being shown. onCreate inflates the layout, wires the views and the web view's clients, then
 * loads a fixed start page. setupWebView runs before that load, so the first navigation already
 * goes through the clients. Navigations with an http or https scheme stay in the web view. Any
 * other scheme is handed to the system as an external intent, started in a new task from the
 * application context.
 */
package com.taldario.lock.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.feedui.view.FeedWebView;

public class FeedInfoActivity extends Activity {
    private TextView titleView;
    private FeedWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before super.onCreate and setContentView, so the activity is full
        // screen from its first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_info);

        initViews();

        loadHomePage();
    }

    private void initViews() {
        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedInfoActivity.this.finish();
            }
        });

        titleView = findViewById(R.id.detail_title);
        webView = findViewById(R.id.feed_web_view);
        setupWebView(webView);

    }


    private void setupWebView(FeedWebView webView) {

        // Both shouldOverrideUrlLoading overloads apply the same rule. The platform calls the
        // request-based one on newer levels and the string one on older levels, so a link is
        // routed the same way on either. Returning true tells the web view that the load was
        // handled elsewhere. The page is then not loaded in the web view, even if no app could
        // open it.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!isWebUrl(request.getUrl().toString())) {
                    openExternalUrl(getApplicationContext(), request.getUrl().toString());
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!isWebUrl(url)) {
                    openExternalUrl(getApplicationContext(), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Null or empty titles are ignored, so the header keeps its previous text instead
                // of going blank.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);

                }
            }
        });


    }

    private void loadHomePage() {
        webView.loadUrl("https://www.baidu.com/");
    }


    private boolean isWebUrl(String url) {
        Uri uri = Uri.parse(url);
        String urlScheme = uri.getScheme();
        if (!TextUtils.isEmpty(urlScheme) &&
                (urlScheme.toLowerCase().equals("http") || urlScheme.toLowerCase().equals("https"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds an implicit intent for the URL (dial for an empty scheme, view otherwise) and pins it
     * to the component that resolveActivity returns. It then reports whether the start succeeded.
     * When nothing matches, resolveActivity gives null, which leaves the intent implicit, and
     * startActivitySafely's catch absorbs the failure.
     */
    private boolean openExternalUrl(final Context context, String url) {

        boolean handled = false;
        Intent intent = new Intent();

        if ("".equals(Uri.parse(url).getScheme())) {
            intent.setAction(android.content.Intent.ACTION_DIAL);
        } else {
            intent.setAction(android.content.Intent.ACTION_VIEW);
        }

        intent.setData(Uri.parse(url));
        intent.setComponent(intent.resolveActivity(context.getPackageManager()));
        if (startActivitySafely(context, intent)) {
            handled = true;
        }
        return handled;
    }

    private boolean startActivitySafely(Context context, Intent intent) {
        boolean started = false;
        // The caller passes the application context, which is not an activity, so the new-task
        // flag is needed for it to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            started = true;
        } catch (Exception e) {
            // no activity could handle the intent
        }
        return started;
    }

}
