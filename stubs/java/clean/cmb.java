package clean;

import android.content.Context;

/** Stand-in for the mediation ad SDK's Kuaishou initialiser: a(Context) inits, a() tells. */
public class cmb {
    private static volatile boolean initialised;

    public static void a(Context context) {
        if (context != null) {
            initialised = true;
        }
    }

    public static boolean a() {
        return initialised;
    }
}
