// Stand-in for the crash SDK's directory helper (cannot be had): where reports, native logs and the
// staging files live, under files/crash.
package clean;

import android.content.Context;

import java.io.File;

public class CrashDirs {
    private static File dir(Context context, String name, boolean create) {
        File dir = new File(new File(context.getFilesDir(), "crash"), name);
        if (create) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getStagingDir(Context context, boolean create) {
        return dir(context, "staging", create);
    }

    public static File getReportDir(Context context) {
        return dir(context, "reports", true);
    }

    public static File getLogDir(Context context) {
        return dir(context, "native", true);
    }
}
