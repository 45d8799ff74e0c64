/*
 * Stores serialized TLS sessions per peer, in memory and on disk, so later connections can look
 * them up. putSession hands the bytes to a single background thread. That thread updates the
 * memory cache, prunes the cache directory and writes the file if its content changed. getSession
 * checks memory first and, on a miss, moves a fresh disk copy into memory for the next lookup.
 * Keys combine CRC32 values of the app key, the host, the address DnsCache last chose for that
 * host and the port. Nothing is stored or found until DnsCache has chosen an address.
 */
package clean;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLSession;

public class SslSessionCache {
    /**
     * The memory cache is bounded by total byte length: 8388608 bytes, which is 8 * 1024 * 1024.
     * Each entry is weighed by the length of its data.
     */
    private static final LruCache<String, byte[]> memoryCache = new LruCache<String, byte[]>(8388608) {
        @Override
        protected int sizeOf(String key, byte[] data) {
            return entrySize(key, data);
        }

        protected int entrySize(String key, byte[] data) {
            return data.length;
        }
    };
    /**
     * A single worker thread, so saves run one at a time in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "");
        }
    });

    /**
     * Carries one session and its bytes to the worker thread.
     */
    private static class SaveTask implements Runnable {
        private final byte[] data;
        private final SSLSession session;

        SaveTask(SSLSession session, byte[] data) {
            this.session = session;
            this.data = data;
        }

        @Override
        public void run() {
            SslSessionCache.saveSession(this.session, this.data);
        }
    }

    private static void saveSession(SSLSession session, byte[] data) {
        String buildCacheKey = buildCacheKey(session.getPeerHost(), session.getPeerPort());
        // When no address has been chosen for the host, the key is null and nothing is saved, not
        // even in memory.
        if (buildCacheKey == null) {
            return;
        }
        memoryCache.put(buildCacheKey, data);
        // Counts only names that contain an underscore. That matches session keys and leaves out
        // DnsCache files, whose names are a bare decimal CRC32.
        File[] listFiles = CacheUtil.cacheDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String str) {
                return str.contains("_");
            }
        });
        if (listFiles != null) {
            int fileCountLimit = CacheUtil.getFileCountLimit();
            // At 50 or more files, every file older than a day is deleted first.
            if (listFiles.length >= fileCountLimit) {
                ArrayList arrayList = new ArrayList(Arrays.asList(listFiles));
                Iterator iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    if (!isFresh(file)) {
                        file.delete();
                    }
                }
                // When the count was above the limit, files are sorted oldest first and removed
                // from the front until fewer than 50 remain in the list. For example, with 53
                // files, 4 are removed.
                if (listFiles.length > fileCountLimit) {
                    // Oldest files first
                    Collections.sort(arrayList, new Comparator() {
                        @Override
                        public int compare(Object first, Object second) {
                            return compareFiles((File) first, (File) second);
                        }

                        public int compareFiles(File file, File file2) {
                            long lastModified = file.lastModified();
                            long lastModified2 = file2.lastModified();
                            if (lastModified == lastModified2) {
                                return 0;
                            }
                            // Sorts by modification time in ascending order; equal times compare
                            // as equal.
                            return lastModified > lastModified2 ? 1 : -1;
                        }
                    });
                    Iterator sortedIterator = arrayList.iterator();
                    while (sortedIterator.hasNext()) {
                        sortedIterator.next();
                    }
                    while (arrayList.size() >= fileCountLimit) {
                        ((File) arrayList.remove(0)).delete();
                    }
                }
            }
        }
        // Stays as this placeholder when there is no readable file to hash.
        String str = "NONE";
        File cacheFile = CacheUtil.cacheFile(buildCacheKey);
        if (cacheFile == null) {
            return;
        }
        if (cacheFile.exists()) {
            byte[] readFile = readFile(cacheFile);
            if (readFile != null) {
                str = CryptoKeys.hash(readFile);
            }
        }
        // Skips the write when the file already holds data with the same hash. An unchanged
        // session therefore does not refresh the file's modification time and can still age out
        // after a day.
        if (TextUtils.equals(CryptoKeys.hash(data), str)) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(cacheFile);
            fileOutputStream.write(data);
            // Closing here lets a close error surface as an IOException.
            fileOutputStream.close();
        } catch (IOException unused) {
            return;
        } finally {
            StreamUtils.closeQuietly(fileOutputStream);
        }
    }

    private static byte[] readFile(File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                // Stops at the end of the stream, when read returns -1; a zero-length read also
                // ends the loop.
                if (read <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException unused) {
            return null;
        } finally {
            StreamUtils.closeQuietly(fileInputStream);
        }
    }

    private static byte[] loadSession(String str, int port) {
        String buildCacheKey = buildCacheKey(str, port);
        if (buildCacheKey == null) {
            return null;
        }
        byte[] cached = memoryCache.get(buildCacheKey);
        if (cached != null) {
            return cached;
        }
        File cacheFile = CacheUtil.cacheFile(buildCacheKey);
        if (cacheFile == null) {
            return null;
        }
        if (cacheFile.exists()) {
            // A file older than a day is deleted instead of loaded. Memory entries have no age
            // check.
            if (!isFresh(cacheFile)) {
                cacheFile.delete();
            } else {
                // The disk copy is only moved into memory here; a later lookup returns it
                byte[] readFile = readFile(cacheFile);
                if (readFile != null) {
                    memoryCache.put(buildCacheKey, readFile);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when caching is off, when no address has been chosen for the host, or when
     * memory has no entry for the key.
     */
    public static byte[] getSession(String str, int port) {
        StringBuilder sb = new StringBuilder("");
        sb.append(str);
        CacheUtil.logRequest(sb.toString());
        if (CacheUtil.isCacheDisabled()) {
            return null;
        }
        byte[] loadSession = loadSession(str, port);
        if (loadSession != null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(str);
            CacheUtil.logRequest(sb2.toString());
        }
        return loadSession;
    }

    public static void putSession(SSLSession session, byte[] data) {
        StringBuilder sb = new StringBuilder("");
        sb.append(session.getPeerHost());
        CacheUtil.logRequest(sb.toString());
        if (CacheUtil.isCacheDisabled()) {
            return;
        }
        // Returns at once and the save runs later on the worker thread, so a getSession right
        // after this may not see the new data.
        executor.submit(new SaveTask(session, data));
    }

    private static boolean isFresh(File file) {
        // A file counts as fresh when it was modified less than 24 hours ago; a file with a future
        // timestamp also counts as fresh.
        return System.currentTimeMillis() - file.lastModified() < DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Builds four decimal CRC32 values joined by underscores. Returns null when DnsCache has not
     * yet chosen an address for the host.
     */
    private static String buildCacheKey(String str, int port) {
        StringBuilder sb = new StringBuilder();
        sb.append(CacheUtil.crc32Of(AppInfo.getAppKey().getBytes()));
        sb.append('_');
        sb.append(CacheUtil.crc32Of(str.getBytes()));
        sb.append('_');
        String cachedHost = DnsCache.getCachedHost(str);
        if (cachedHost == null) {
            return null;
        }
        sb.append(CacheUtil.crc32Of(cachedHost.getBytes()));
        sb.append('_');
        sb.append(CacheUtil.crc32Of(String.valueOf(port).getBytes()));
        return sb.toString();
    }
}
