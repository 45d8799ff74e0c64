/*
 * Full-width, bottom-anchored consent dialog with two check images, for the privacy policy and the
 * user agreement, both selected at start. Their selected state is the only record of consent: the
 * agree button checks both, reports the first one missing with a toast, and otherwise calls the
 * listener and dismisses. Back presses and outside touches do not close it, so within this class
 * the agree button is the only path that dismisses it. The two policy links do nothing until a
 * listener has been set.
 */
package com.zero.weather.biz.home;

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
import android.widget.Toast;

import clean.AppContextHolder;
import clean.WeatherUtils;

import com.baselib.utils.DialogUtils;
import com.baselib.utils.ToastHelper;
import com.zero.weather.R;

public class PrivacyPermissionDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {
    private Context context;
    private boolean agreed = false;
    private ImageView privacyCheck;
    private ImageView userAgreeCheck;
    private OnAgreeListener listener;

    public PrivacyPermissionDialog(Context context) {
        super(context, R.style.main_permission_dialog);
        // The content view is set before setupViews, whose findViewById calls need the inflated
        // layout.
        setContentView(R.layout.layout_permission_dialog);
        this.context = context;

        setupViews();
    }

    private void setupViews() {
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_useragree).setOnClickListener(this);

        TextView tipView = findViewById(R.id.tip);
        privacyCheck = findViewById(R.id.iv_privacy);
        userAgreeCheck = findViewById(R.id.iv_useragree);

        privacyCheck.setOnClickListener(this);
        userAgreeCheck.setOnClickListener(this);

        privacyCheck.setSelected(true);
        userAgreeCheck.setSelected(true);

        // Html.fromHtml renders markup kept in the string resource.
        tipView.setText(Html.fromHtml(context.getString(R.string.gray_white)));

        findViewById(R.id.btn).setOnClickListener(this);

        Window window = getWindow();
        // Without a window, the outside-touch, gravity, width and back-key settings below are all
        // skipped.
        if (window == null) {
            return;
        }
        setCanceledOnTouchOutside(false);
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // Width in pixels of the whole display, so the dialog spans the screen.
        wlp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(wlp);

        // Consume the back key so the dialog cannot be dismissed with it
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(OnAgreeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_privacy) {
            // The links open only after setListener has been called with a non-null listener.
            if (listener == null) {
                return;
            }
            WeatherUtils.openUrl(context, "http://www.policy-pages.example/policy/com_precise_weather_forecast/privacy.html");
        } else if (id == R.id.tv_useragree) {
            if (listener == null) {
                return;
            }
            WeatherUtils.openUrl(context, "http://www.policy-pages.example/policy/com_precise_weather_forecast/user_privacy.html");
        } else if (id == R.id.iv_privacy) {
            // Clicking a check image flips its selected state.
            if (privacyCheck.isSelected()) {
                privacyCheck.setSelected(false);
            } else {
                privacyCheck.setSelected(true);
            }
        } else if (id == R.id.iv_useragree) {
            if (userAgreeCheck.isSelected()) {
                userAgreeCheck.setSelected(false);
            } else {
                userAgreeCheck.setSelected(true);
            }
        } else if (id == R.id.btn) {
            // Privacy is checked first, so with both cleared only the privacy toast appears.
            if (!privacyCheck.isSelected()) {
                new ToastHelper(AppContextHolder.getContext(), Toast.LENGTH_SHORT).show(R.string.please_privacy);
                return;
            }
            if (!userAgreeCheck.isSelected()) {
                new ToastHelper(AppContextHolder.getContext(), Toast.LENGTH_SHORT).show(R.string.please_agreement);
                return;
            }
            // The dialog still dismisses when no listener is set.
            if (listener != null) {
                listener.onAgree();
            }
            DialogUtils.dismiss(this);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    public interface OnAgreeListener {
        void onAgree();
    }
}
