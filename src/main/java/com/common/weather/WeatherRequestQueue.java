/*
 * Lazily builds one Volley RequestQueue shared across the process. It has no response cache, sends
 * requests over HttpURLConnection and uses a single network thread, so requests run one at a time.
 */
package com.common.weather;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.File;

public class WeatherRequestQueue {

	private static RequestQueue queue;

	public static RequestQueue getQueue(Context context) {

		synchronized (WeatherRequestQueue.class) {

			if (queue == null) {
				File weatherDir = new File(context.getFilesDir(), "weather");
				File cacheDir = new File(weatherDir, "cache");
				cacheDir.mkdirs();

				HurlStack stack = new HurlStack();

				BasicNetwork network = new BasicNetwork(stack);

				NoCache cache = new NoCache();

				// Thread pool size 1; start launches the dispatcher threads before the queue is
				// stored and handed out.
				RequestQueue queueRequest = new RequestQueue(cache, network, 1);
				queueRequest.start();
				queue = queueRequest;
			}

			return queue;
		}
	}
}
