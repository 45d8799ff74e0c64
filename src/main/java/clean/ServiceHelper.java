/*
 * Thin pass-through to Context.getSystemService; callers cast the result by service name.
 */
package clean;

import android.content.Context;

public class ServiceHelper {
    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }
}
