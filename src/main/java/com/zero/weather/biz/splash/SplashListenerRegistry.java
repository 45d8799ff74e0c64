/*
 * Keeps a static list of splash listeners, guarded by a lock. register adds a listener, even a
 * duplicate. notifyAndClear calls close() on each listener in order and then empties the list, so
 * each registration fires once at most.
 */
package com.zero.weather.biz.splash;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SplashListenerRegistry {
    /**
     * 开屏页关闭回调
     */
    public interface SplashFinishListener {
        void close();
    }

    private static List<SplashFinishListener> listeners = new ArrayList<>();

    public static void notifyAndClear(Context context) {
        synchronized (listeners) {
            for (SplashFinishListener listener : listeners) {
                listener.close();
            }
            listeners.clear();
        }
    }

    public static void register(SplashFinishListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }
}
