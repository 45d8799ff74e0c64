package com.apusapps.cnlibs.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the APUS ad SDK's ad loader. There is no ad service here: every load answers
 * "no fill" through the callback's a(message), later, on the main thread.
 */
public class l {
    private final g config;
    private final j sourceListener;

    public l(Context context, g config, j sourceListener) {
        this.config = config;
        this.sourceListener = sourceListener;
    }

    public void a(long delay, long timeout, final h callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sourceListener != null) {
                    sourceListener.a(config.b(), "", "no_fill", "no fill", "", "false", false);
                }
                callback.a("no fill");
            }
        });
    }
}
