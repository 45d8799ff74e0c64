// Stand-in for the crash SDK's report builder (cannot be had): the collectors put named values,
// build() zips them as one "report.txt" of "name: value" sections.
package clean;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CrashReportBuilder {
    private final Map<String, String> values = new LinkedHashMap<>();

    public CrashReportBuilder(File workDir, Object extra) {
    }

    public void put(String name, String value) {
        values.put(name, value);
    }

    public CrashReport build(Context context) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("report.txt"));
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new CrashReport(bytes.toByteArray());
    }
}
