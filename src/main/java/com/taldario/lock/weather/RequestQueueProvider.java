package com.taldario.lock.weather;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import clean.WeatherRequestQueue;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueProvider {

    private static WeatherRequestQueue queue;

    /**
     * Created and started once under the class lock; later calls return the same running queue.
     */
    public static WeatherRequestQueue getQueue(Context context) {
        WeatherRequestQueue buff;
        synchronized (RequestQueueProvider.class) {
            if (queue == null) {

                // Shares the files/weather directory that WeatherManager uses.
                File cacheDir = new File(new File(context.getFilesDir(), "weather"), "cache");
                cacheDir.mkdirs();

                HttpStack stack;
                // HurlStack on Gingerbread and later, the Apache-based HttpClientStack on older
                // releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    stack = new HurlStack();
                } else {
                    stack = new HttpClientStack(AndroidHttpClient.newInstance("Volley/0"));
                }

                BasicNetwork network = new BasicNetwork(stack);
                // Caps the disk cache at 10 × 1024 = 10240 bytes.
                DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, 10 * 1024);
                WeatherRequestQueue created = new WeatherRequestQueue(diskBasedCache, network, 2);
                created.start();
                queue = created;

            }
            buff = queue;
        }
        return buff;
    }
}
