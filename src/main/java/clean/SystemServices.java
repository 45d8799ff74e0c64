package clean;

import android.content.Context;

public class SystemServices {
    /**
     * The context's system service of that name, e.g. Context.INPUT_METHOD_SERVICE.
     */
    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }
}
