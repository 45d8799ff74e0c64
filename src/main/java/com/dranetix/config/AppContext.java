/*
 * Static holder for the application-wide Context; any Context passed in is reduced to its
 * Application, so no activity is kept alive by it.
 */
package com.dranetix.config;

import android.app.Application;
import android.content.Context;

public class AppContext {

	public static Context context;
	private static int defaultId = -1;

	public static void setContext(Context ctx) {
		if (ctx instanceof Application) {
			context = ctx;
		} else {
			context = ctx.getApplicationContext();
		}
	}
}
