/*
 * Manages crash report and native log files on disk. It lists zip reports and log files, deletes
 * stale entries, caps how many files remain, writes a built report to a file, and turns pending
 * log files into CrashReport objects. The zip and log listings are sorted oldest first by the
 * number in each name, and the trim methods rely on that order when they delete from the front of
 * the list. The cleanup and write methods swallow IO errors, so a failed delete or write leaves
 * files behind without telling the caller.
 */
package clean;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CrashFileManager {

    /**
     * Limit for each trim pass, which deletes enough of the oldest files to leave one fewer than
     * this. With 10, at most 9 files survive.
     */
    private static int maxFileCount = 10;
    /**
     * Five days in milliseconds, which is 432,000,000. The product fits in int range before it is
     * widened to long.
     */
    private static long maxFileAgeMs = 5 * 24 * 60 * 60 * 1000;
    /**
     * Orders files ascending by parseTimestamp of the name without its extension. A name whose
     * number can't be parsed scores 0, so it sorts first and is the first to be trimmed.
     */
    private static Comparator<File> fileOrderComparator = new Comparator() {
        public int compareByTimestamp(File file1, File file2) {
            return Long.compare(CrashFileManager.parseTimestamp(CrashFileUtils.stripExtension(file1.getName())), CrashFileManager.parseTimestamp(CrashFileUtils.stripExtension(file2.getName())));
        }

        @Override
        public int compare(final Object obj, final Object obj1) {
            return compareByTimestamp((File) obj, (File) obj1);
        }
    };

    /**
     * Deletes every subdirectory and non-zip file in the report directory, then the staging
     * directory if it exists. Each failure is ignored, so one undeletable entry does not stop the
     * rest.
     */
    public static void clearAllStaleFiles(Context context) {
        for(File file2 : listNonZipEntries(context)) {
            try {
                CrashFileUtils.deleteRecursively(file2);
            } catch (IOException ioexception) {
                ;
            }
        }
        File file3 = CrashDirs.getStagingDir(context, false);
        if(file3.exists()) {
            try {
                CrashFileUtils.deleteRecursively(file3);
            } catch (IOException ioexception1) {
                ;
            } catch (IllegalArgumentException eioexception1) {
                ;
            }
        }
    }

    /**
     * Reads the digits after the last underscore, or the whole string when there is none, since
     * lastIndexOf then gives -1. A trailing .zip is dropped first. For example, "crash_12345"
     * gives 12345 and "98765.zip" gives 98765. A null string, one shorter than 5 characters, or
     * one with a non-numeric tail gives 0.
     */
    public static long parseTimestamp(String str) {
        long l = 0L;
        if(str != null && str.length() >= 5) {

            try {
                int i = str.lastIndexOf('_');
                if(str.endsWith(".zip")) {
                    l = Long.parseLong(str.substring(i + 1, str.length() - 4));
                } else {
                    l = Long.parseLong(str.substring(i + 1));
                }
            } catch (NumberFormatException ioexception1) {
                ;
            } catch (IndexOutOfBoundsException ioexception1) {

            }

        }
        return l;
    }

    /**
     * Works in two passes. The first deletes zip reports whose name timestamp is older than
     * maxFileAgeMs before now. The second re-lists the files so the count reflects those
     * deletions, then removes the oldest until fewer than maxFileCount remain.
     */
    public static void trimOldCrashFiles(Context context) {
        List list = listZipFiles(context);
        long l = System.currentTimeMillis() - maxFileAgeMs;

        for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            File file = (File)iterator.next();

            if(parseTimestamp(CrashFileUtils.stripExtension(file.getName())) < l) {
                file.delete();
            }
        }


        list = listZipFiles(context);
        // Number of files to delete. It is zero or negative when there is room, and then the loop
        // does nothing. For example, 12 files give i = 3, which deletes indexes 0 to 2.
        int i = 1 + list.size() - maxFileCount;

        for(int j = 0; j < i; j++) {
            File file1 = (File)list.get(j);
            file1.delete();
        }
    }


    /**
     * Any existing file at the target is deleted before writing, so a failed write does not keep
     * the previous contents. A null report leaves the file untouched.
     */
    public static void writeReport(Context context, CrashReportBuilder report, File file) {
        if(report == null) {
            return;
        }
        if(file.exists()) {
            file.delete();
        }
        try {
            CrashFileUtils.writeToFile(report.build(context).data, file);
            return;
        } catch (IOException ioexception) {

        }
    }



    /**
     * Returns only the regular files ending in .zip, oldest first. A missing or unreadable
     * directory makes listFiles return null, which yields an empty list.
     */
    public static List<File> listZipFiles(Context context) {
        List list = new ArrayList();
        File file = CrashDirs.getReportDir(context);
        File afile[] = file.listFiles();
        if(afile != null) {
            File afile1[] = afile;
            int i = afile1.length;
            for(int j = 0; j < i; j++) {
                File file1 = afile1[j];
                if(file1.isFile() &&
                        file1.getName().endsWith(".zip")) {
                    list.add(file1);
                }
            }

        }
        Collections.sort(list, fileOrderComparator);
        return list;
    }

    /**
     * Complement of listZipFiles over the same directory: subdirectories plus any file not ending
     * in .zip. The list is left unsorted because its caller deletes every entry.
     */
    static List<File> listNonZipEntries(Context context) {
        List list = new ArrayList();
        File file = CrashDirs.getReportDir(context);
        File afile[] = file.listFiles();
        if(afile != null) {
            File afile1[] = afile;
            int i = afile1.length;
            for(int j = 0; j < i; j++) {
                File file1 = afile1[j];
                if(!file1.isFile() || !file1.getName().endsWith(".zip")) {
                    list.add(file1);
                }
            }

        }
        return list;
    }

    /**
     * Uses the same two-pass trim as for zip reports. Here each name is parsed directly as a whole
     * number, so a log whose name is not a plain number is deleted at once.
     */
    public static void trimOldLogFiles(Context context) {
        List list = listLogFiles(context);
        long l = System.currentTimeMillis() - maxFileAgeMs;

        for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            File file = (File)iterator.next();
            try {
                // log file names hold a timestamp in seconds
                if(Long.parseLong(CrashFileUtils.stripExtension(file.getName())) * 1000L < l) {
                    file.delete();
                }
            } catch (NumberFormatException ioexception) {
                file.delete();
            }


        }


        list = listLogFiles(context);
        int i = 1 + list.size() - maxFileCount;

        for(int j = 0; j < i; j++) {
            File file1 = (File)list.get(j);
            file1.delete();
        }
    }

    /**
     * Collects the .log files from the log directory, oldest first by the shared comparator. An
     * absent directory gives an empty list.
     */
    static List<File> listLogFiles(Context context) {
        List list = new ArrayList();
        File file = CrashDirs.getLogDir(context);
        if(file.exists() && file.isDirectory()) {
            File afile[] = file.listFiles();
            if(afile != null) {

                File afile1[] = afile;
                int i = afile1.length;
                for(int j = 0; j < i; j++) {
                    File file1 = afile1[j];
                    if(file1.isFile() &&
                            file1.getName().endsWith(".log")) {
                        list.add(file1);
                    }
                }

            }
        }
        Collections.sort(list, fileOrderComparator);
        return list;
    }


    /**
     * Returns a lazy iterator over the log files present at call time, so logs written later are
     * not seen. Each next reads one file and builds a report from it. remove deletes the file that
     * next returned last, so remove only makes sense after next.
     */
    public static Iterator<CrashReport> createReportIterator(Context context, org.hera.crash.upload.UploadConfig uploadInfo) {
        final List files = listLogFiles(context);
        return new Iterator() {
            public boolean hasNext() {
                return this.fileIterator.hasNext();
            }

            public CrashReport nextReport() {
                currentFile = fileIterator.next();
                return buildReport(currentFile);
            }

            public void remove() {
                currentFile.delete();
            }

            private Iterator<File> fileIterator = files.iterator();
            private File currentFile;
            // The four collectors are created once per iterator and reused for every file. This
            // provider reads currentFile only when asked for the report name, so the name matches
            // the file being built.
            private UploadInfoCollector primaryReporter = new UploadInfoCollector(context, new UploadInfoCollector.InfoProvider() {
                public String getProduct() {
                    return uploadInfo.product;
                }

                public String getVersion() {
                    return uploadInfo.version;
                }

                public String getChannel() {
                    return uploadInfo.channel;
                }

                // The report name is the file name without its last extension, so "12345.log"
                // gives "12345". A name whose only dot is at index 0 comes back unchanged.
                public String getReportName() {
                    String filename = currentFile.getName();
                    int i = filename.lastIndexOf(".");
                    return i > 0 ? filename.substring(0, i) : filename;
                }
            });
            private ThrowableCollector secondaryReporter = new ThrowableCollector();
            private ContextInfoCollector tertiaryReporter = new ContextInfoCollector(context);
            private ExtraCollector quaternaryReporter = new ExtraCollector();


            public Object next() {
                return nextReport();
            }

            // Returns null for an empty or unreadable file, or when building fails, so a caller of
            // next must handle null entries.
            private CrashReport buildReport(File file) {
                String s = CrashFileUtils.readText(file);
                if(s == null || s.length() == 0) {
                    return null;
                }
                final String content = s;

                CrashReportBuilder report = new CrashReportBuilder(CrashDirs.getLogDir(context), null);

                // wraps the native log text so the collectors can treat it as a Java stack trace
                Throwable throwable = new Throwable() {
                    @Override
                    public void printStackTrace(PrintWriter printwriter) {
                        printwriter.write(content);
                        printwriter.write("\n**fallback native report**\n");
                        return;
                    }
                };
                // Each collector runs in its own try, so a failure in one still lets the others
                // add their data to the report.
                try {
                    primaryReporter.collect(report,  null, throwable);
                } catch (Throwable throwable1) {
                    ;
                }
                try {
                    secondaryReporter.collect(report, null, throwable);
                } catch (Throwable throwable1) {
                    ;
                }
                try {
                    tertiaryReporter.collect(report, null, throwable);
                } catch (Throwable throwable1) {
                    ;
                }
                try {
                    quaternaryReporter.collect(report, null, throwable);
                } catch (Throwable throwable1) {
                    ;
                }
                try {
                    return report.build(context);
                } catch (Throwable throwable1) {
                    ;
                }
                return null;
            }

        };
    }



}
