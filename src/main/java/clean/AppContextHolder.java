/*
 * Static access to the application context, read from AppContext.context on each call with no
 * check.
 */
package clean;

import android.content.Context;

import com.dranetix.config.AppContext;

/**
 * The application context, as held by com.dranetix.config.AppContext (set by the application).
 */
public class AppContextHolder {
    public static Context getContext() {
        return AppContext.context;
    }
}
