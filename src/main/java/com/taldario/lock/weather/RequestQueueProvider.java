/*
 * Builds one Volley request queue on the first call and returns that same queue afterwards, under
 * a lock on the class. Only the first call's context is used, to find files/weather/cache for a 10
 * KB (10240 byte) disk cache; requests go over HurlStack with two network dispatch threads, and
 * the queue is started before it is stored.
 */
package com.taldario.lock.weather;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueProvider {

    private static RequestQueue queue;

    public static RequestQueue getQueue(Context context) {
        RequestQueue result;
        synchronized (RequestQueueProvider.class) {
            if (queue == null) {

                File cacheDir = new File(new File(context.getFilesDir(), "weather"), "cache");
                cacheDir.mkdirs();

                BaseHttpStack stack = new HurlStack();

                BasicNetwork network = new BasicNetwork(stack);
                DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, 10 * 1024);
                RequestQueue created = new RequestQueue(diskBasedCache, network, 2);
                created.start();
                queue = created;

            }
            result = queue;
        }
        return result;
    }
}
