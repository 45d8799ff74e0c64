/*
 * Robolectric tests for crash file housekeeping and for the report round trip. The first test
 * fills the staging, report and log directories with temporary, six-day-old, oddly named and
 * twelve fresh files. It then runs the three clean-up calls and checks that only the nine newest
 * reports and logs survive. The second test writes a Java crash report, then turns a plain native
 * log into a report through the iterator and removes it.
 */
package clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

import org.hera.crash.upload.UploadConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashFileManagerTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void staleFilesGoAndReportsAndLogsAreTrimmedToTheNewestNine() throws Exception {
        File reports = CrashDirs.getReportDir(context);
        File logs = CrashDirs.getLogDir(context);
        File staging = CrashDirs.getStagingDir(context, true);
        assertTrue(new File(staging, "part").createNewFile());
        assertTrue(new File(reports, "upload.tmp").createNewFile());
        long now = System.currentTimeMillis();
        new File(reports, "crash_" + (now - 6 * DAY) + ".zip").createNewFile();
        // Log names use seconds while report names use milliseconds.
        new File(logs, (now - 6 * DAY) / 1000 + ".log").createNewFile();
        new File(logs, "core.log").createNewFile();
        for (int i = 0; i < 12; i++) {
            // Reports are one second apart by millisecond stamp and logs one second apart by
            // second stamp; i = 0 is the newest of each.
            new File(reports, "crash_" + (now - i * 1000) + ".zip").createNewFile();
            new File(logs, (now / 1000 - i) + ".log").createNewFile();
        }

        CrashFileManager.clearAllStaleFiles(context);
        CrashFileManager.trimOldCrashFiles(context);
        CrashFileManager.trimOldLogFiles(context);

        assertFalse(staging.exists());
        String[] left = reports.list();
        Arrays.sort(left);
        assertEquals(9, left.length);
        // All names have the same digit count, so sorting the strings sorts by time, and left[0]
        // is the oldest survivor, i = 8.
        assertEquals("crash_" + (now - 8000) + ".zip", left[0]);
        assertEquals(9, logs.list().length);
        // This is the boundary: the log 9 s back is gone and the one 8 s back remains, so the logs
        // for i = 0 to 8 are kept.
        assertFalse(new File(logs, (now / 1000 - 9) + ".log").exists());
        assertTrue(new File(logs, (now / 1000 - 8) + ".log").exists());
    }

    @Test
    public void reportsAreWrittenAndNativeLogsReadBackAsReports() throws Exception {
        File target = new File(CrashDirs.getReportDir(context), "crash_1.zip");
        CrashReportBuilder builder = new CrashReportBuilder(CrashDirs.getStagingDir(context, true), null);
        new ThrowableCollector().collect(builder, null, new IllegalStateException("boom"));
        CrashFileManager.writeReport(context, builder, target);
        assertTrue(unzip(target).contains("IllegalStateException: boom"));

        File log = new File(CrashDirs.getLogDir(context), "1700000000.log");
        Files.write(log.toPath(), "signal 11 (SIGSEGV)".getBytes());
        UploadConfig upload = new UploadConfig();
        upload.product = "weather";
        Iterator<CrashReport> reports = CrashFileManager.createReportIterator(context, upload);
        File out = new File(context.getCacheDir(), "native.zip");
        // The report's data is written to a file so that the same unzip helper can read it.
        CrashFileUtils.writeToFile(reports.next().data, out);
        String text = unzip(out);
        assertTrue(text.contains("name: 1700000000\nproduct: weather"));
        assertTrue(text.contains("signal 11 (SIGSEGV)\n**fallback native report**"));
        // remove() deletes the log this report came from, and the test then expects no further
        // report.
        reports.remove();
        assertFalse(log.exists());
        assertFalse(reports.hasNext());
    }

    private static String unzip(File zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Only the first zip entry is read, until read returns 0 or -1, and the bytes are
            // decoded as UTF-8.
            in.getNextEntry();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
