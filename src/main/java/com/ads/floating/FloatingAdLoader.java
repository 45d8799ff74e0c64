/*
 * Starts floating ad requests. Each load call replaces the static config and loader with new ones
 * and hands the caller's callback to adLoader.a(0L, 0L, callback). prefetch reuses the last
 * config, but only while scene 1 is enabled.
 */
package com.ads.floating;

import android.content.Context;

import com.apusapps.cnlibs.ads.h;
import com.apusapps.cnlibs.ads.j;
import com.apusapps.cnlibs.ads.l;

/**
 * 广告加载类
 */

public class FloatingAdLoader {

    private static l adLoader;
    private static FloatingAdConfig config;

    /**
     * 加载广告
     */
    public static void load(Context context, h callback) {
        config = new FloatingAdConfig();
        adLoader = new l(context, config, new j() {
            @Override
            public void a(String adSource, String ecpm, String errorCode, String errorMessage, String traceInfo, String hasFillRequest, boolean fromHighPriorAdapter) {

            }
        });
        adLoader.a(0L, 0L, callback);
    }

    public static void prefetch(Context context) {
        // Does nothing before the first load, because config is still null then.
        if (FloatingAdPrefs.getInstance(context).isSceneEnabled(1)) {
            if (config != null) {
                config.h().a().a();
            }
        }
    }
}
