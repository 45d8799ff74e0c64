// Stand-in for the crash SDK's stack-trace collector (cannot be had).
package clean;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableCollector {
    public void collect(CrashReportBuilder builder, Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        builder.put("trace", trace.toString());
    }
}
