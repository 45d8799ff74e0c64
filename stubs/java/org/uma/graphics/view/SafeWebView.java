// Stand-in for org.uma.graphics.view.SafeWebView (an in-house graphics library, not served): the
// web view the policy page is laid out with; it is a plain WebView.
package org.uma.graphics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SafeWebView extends WebView {
    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
