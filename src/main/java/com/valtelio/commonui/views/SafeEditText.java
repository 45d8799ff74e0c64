/*
 * EditText subclass with only the XML-inflation constructor, so it is built from layouts and
 * otherwise behaves as a stock EditText.
 */
package com.valtelio.commonui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, used as a plain EditText.
 */
public class SafeEditText extends EditText {
    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
