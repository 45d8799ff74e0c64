// Stand-in for the crash SDK's extra-info collector (cannot be had).
package clean;

public class ExtraCollector {
    public void collect(CrashReportBuilder builder, Thread thread, Throwable throwable) {
        builder.put("thread", thread == null ? "" : thread.getName());
    }
}
