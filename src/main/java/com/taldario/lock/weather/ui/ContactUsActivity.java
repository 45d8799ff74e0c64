/*
 * Shows a contact screen whose body is an HTML string resource with tappable links, plus a title
 * bar back action; start opens it from any Context.
 */
package com.taldario.lock.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.taldario.lock.weather.R;

public class ContactUsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_act);

        com.ruicb.commonwithres.weight.titlebar.CommonTitleBar titleBar =
                (com.ruicb.commonwithres.weight.titlebar.CommonTitleBar) findViewById(R.id.default_setting_title);
        titleBar.setLeftActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.tv_contact_us);
        // Html.fromHtml turns the markup into styled text, and LinkMovementMethod lets taps on its
        // links open them.
        tv.setText(Html.fromHtml(getString(R.string.setting_privacy_contact_us_content)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ContactUsActivity.class);
        if (!(context instanceof Activity)) {
            //注意：这里使用非Activity的Context对象启动Activity时，需要使用NEW_TASK的启动模式
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
