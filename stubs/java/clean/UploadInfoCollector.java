// Stand-in for the crash SDK's upload-info collector (cannot be had).
package clean;

import android.content.Context;

public class UploadInfoCollector {
    public interface InfoProvider {
        String getProduct();
        String getVersion();
        String getChannel();
        String getReportName();
    }

    private final InfoProvider provider;

    public UploadInfoCollector(Context context, InfoProvider provider) {
        this.provider = provider;
    }

    public void collect(CrashReportBuilder builder, Thread thread, Throwable throwable) {
        builder.put("name", provider.getReportName());
        builder.put("product", provider.getProduct());
        builder.put("version", provider.getVersion());
        builder.put("channel", provider.getChannel());
    }
}
