package com.baselib.utils;

import android.os.HandlerThread;
import android.os.Looper;

/** Stand-in for the in-house base library's shared background looper. */
public class LooperProvider {
    private static HandlerThread thread;

    public static synchronized Looper getLooper() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("baselib-worker");
            thread.start();
        }
        return thread.getLooper();
    }
}
