/*
 * Builds a vertical layout from policy_webview_layout that holds a SafeWebView and a
 * BrowserProgressBar, for showing policy pages. The chrome client feeds load progress to the bar.
 * The view client sends each overridden navigation through handleUrl, which hands mailto links to
 * an email app and lets other URLs load in place with the bar shown. When clearHistoryPending is
 * true, the next history update clears the back stack once and resets the flag.
 */
package com.zero.weather.biz.user;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zero.weather.R;
import com.zero.weather.utils.BrowserProgressBar;

import org.uma.graphics.view.SafeWebView;

public class PolicyWebView extends LinearLayout {
    private BrowserProgressBar progressBar;
    private SafeWebView webView;
    private Context context;
    private boolean clearHistoryPending = false;

    public PolicyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PolicyWebView(Context context) {
        // Chains through the two-argument constructor with style 0, so every constructor reaches
        // initView.
        this(context, null);
    }

    public PolicyWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this.context).inflate(R.layout.policy_webview_layout, this);
        progressBar = (BrowserProgressBar) findViewById(R.id.browser_progress_bar);
        webView = (SafeWebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The chrome client passes progress values from 0 to 100 straight to the bar.
                progressBar.updateProgress(newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (webView != null && clearHistoryPending) {
                    webView.clearHistory();
                    clearHistoryPending = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL, and returning false lets
                // it load the URL itself.
                return handleUrl(url);
            }
        });
    }

    /**
     * Loads a page, e.g. the privacy policy, into the web view.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 处理含有 mailto 电子邮件的网址
     *
     * @return 是否替你处理了请求
     */
    private boolean handleUrl(String url) {
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
            intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            // The message/rfc822 type makes only email-capable apps match the send intent.
            intent.setType("message/rfc822");
            // NEW_TASK lets startActivity work even when the view's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Without an email app the link is still kept out of the WebView.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            // Returns true even when no app can handle the intent, so a mailto link is never
            // loaded as a page.
            return true;
        } else {
            //progressbar
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgressBarVisible(true);
            return false;
        }
    }
}
