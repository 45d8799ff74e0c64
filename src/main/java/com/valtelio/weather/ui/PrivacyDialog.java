/*
 * A bottom-anchored, full-width dialog that makes the user accept two terms before going on. Both
 * check images start selected, and tapping one toggles it. The two text links open web pages
 * through WeatherUtils.openUrl. The confirm button checks the privacy image first, then the
 * agreement image, and shows a toast and stays open at the first one that is unselected. Only when
 * both are selected does it call the AgreeListener, if one is set, and then dismiss. The back key
 * and outside touches do not close it.
 */
package com.valtelio.weather.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import clean.WeatherUtils;
import clean.ContextHolder;

import com.common.weather.R;

public class PrivacyDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {
    private ImageView privacyCheckBox;
    private ImageView agreeCheckBox;
    private Context context;
    /**
     * Optional; when null, the confirm button only dismisses once both checks pass.
     */
    private AgreeListener callback;
    private boolean initDone = false;

    public PrivacyDialog(Context context) {
        super(context, R.style.main_permission_dialog);
        // The content view must be set before initViews, because initViews looks up every child
        // view by id.
        setContentView(R.layout.layout_permission_dialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_useragree).setOnClickListener(this);
        TextView tip = (TextView) findViewById(R.id.tip);
        privacyCheckBox = (ImageView) findViewById(R.id.iv_privacy);
        agreeCheckBox = (ImageView) findViewById(R.id.iv_useragree);
        privacyCheckBox.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        // Both start checked, so tapping confirm without touching them passes both checks.
        privacyCheckBox.setSelected(true);
        agreeCheckBox.setSelected(true);
        // The string resource holds HTML markup, and Html.fromHtml renders it as styled text.
        tip.setText(Html.fromHtml(context.getString(R.string.gray_white)));
        findViewById(R.id.btn).setOnClickListener(this);
        Window win = getWindow();
        // Without a window, the outside-touch, width and back-key settings below are all skipped;
        // the click listeners above are already attached.
        if (win == null) {
            return;
        }
        setCanceledOnTouchOutside(false);
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        // The width comes from the default display's width in pixels, so the dialog spans the
        // screen; getWindow() here is the same window as win.
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        win.setAttributes(params);
        // the back key must not close the dialog
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key's down and up events; every other key
                    // returns false and gets default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    public void setAgreeListener(AgreeListener listener) {
        callback = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_privacy) {
            WeatherUtils.openUrl(context, "http://www.weatherpolicy.example/policy/com_precise_weather_forecast/privacy.html");
        } else if (id == R.id.tv_useragree) {
            WeatherUtils.openUrl(context, "http://www.weatherpolicy.example/policy/com_precise_weather_forecast/user_privacy.html");
        } else if (id == R.id.iv_privacy) {
            // The selected state is the only checkbox state; the confirm branch reads it back.
            if (privacyCheckBox.isSelected()) {
                privacyCheckBox.setSelected(false);
            } else {
                privacyCheckBox.setSelected(true);
            }
        } else if(id == R.id.iv_useragree){
            if (agreeCheckBox.isSelected()) {
                agreeCheckBox.setSelected(false);
            } else {
                agreeCheckBox.setSelected(true);
            }

        } else if (id == R.id.btn) {
            // Privacy is checked first, so with both unchecked only the privacy toast appears.
            if (!privacyCheckBox.isSelected()) {
                // The toast uses the application context from ContextHolder, not the dialog's
                // context.
                com.baselib.utils.ToastHelper toast = new com.baselib.utils.ToastHelper(ContextHolder.getContext(), 0);
                toast.show(R.string.please_privacy);
                return;
            }
            if (!agreeCheckBox.isSelected()) {
                com.baselib.utils.ToastHelper toast = new com.baselib.utils.ToastHelper(ContextHolder.getContext(), 0);
                toast.show(R.string.please_agreement);
                return;
            }
            // The listener runs before dismissal, while the dialog is still showing.
            if (callback != null) {
                callback.onAgree();
            }
            com.baselib.utils.DialogUtils.dismiss(this);
        }
    }

    public interface AgreeListener {
        public void onAgree();
    }
}
