// Stand-in for the crash SDK's device/app collector (cannot be had).
package clean;

import android.content.Context;
import android.os.Build;

public class ContextInfoCollector {
    private final Context context;

    public ContextInfoCollector(Context context) {
        this.context = context;
    }

    public void collect(CrashReportBuilder builder, Thread thread, Throwable throwable) {
        builder.put("package", context.getPackageName());
        builder.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
    }
}
