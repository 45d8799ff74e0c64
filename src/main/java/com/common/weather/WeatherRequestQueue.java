package com.common.weather;

import android.content.Context;

import clean.HttpQueue;

import com.android.volley.toolbox.n;

import java.io.File;

public class WeatherRequestQueue {

	private static HttpQueue queue;

	public static HttpQueue getQueue(Context context) {

		// The class lock gives concurrent callers one shared queue; contexts passed after the
		// first are ignored.
		synchronized (WeatherRequestQueue.class) {

			if (queue == null) {
				File weatherDir = new File(context.getFilesDir(), "weather");
				File cacheDir = new File(weatherDir, "cache");
				cacheDir.mkdirs();

				com.android.volley.toolbox.j stack = new com.android.volley.toolbox.j();

				com.android.volley.toolbox.c network = new com.android.volley.toolbox.c(stack);

				n cache = new n();

				HttpQueue queueRequest = new HttpQueue(cache, network, 1);
				// Started before it is published, so callers never receive an idle queue.
				queueRequest.start();
				queue = queueRequest;
			}

			return queue;
		}
	}
}
