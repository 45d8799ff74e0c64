package com.kwad.sdk;

import android.os.Handler;
import android.os.Looper;

import clean.bbd;
import clean.bcz;

/**
 * Stand-in for the Kuaishou ad SDK's load manager (h() gives it). There is no ad service here:
 * every load answers "no fill" through onError, later, on the main thread.
 */
public class a {
    public static final int NO_FILL = 40003;
    private static final a INSTANCE = new a();

    public static a h() {
        return INSTANCE;
    }

    public void a(bcz scene, final bbd.a listener) {
        noFill(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void a(bcz scene, final bbd.c listener) {
        noFill(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void a(bcz scene, final bbd.d listener) {
        noFill(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    private static void noFill(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
