/*
 * Keeps a short on-disk history of chosen IP addresses for each host and uses it to pin the host
 * to an address it used before. selectAddresses first looks for a stored address that the fresh
 * lookup still returns. If none matches, it picks one fresh address at random and appends it to
 * the history. The chosen address is also kept in memory, where SslSessionCache reads it to build
 * its session keys.
 */
package clean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DnsCache {
    /**
     * Maps a host to the text of its chosen address. Only selectAddresses writes it and nothing
     * removes entries, so it holds the latest choice per host for the life of the process.
     */
    private static final Map<String, String> hostCache = new HashMap();
    /**
     * Seeded from the clock once per process.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    public static List<InetAddress> loadAddresses(String str) {
        return readAddresses(str);
    }

    static String getCachedHost(String str) {
        return hostCache.get(str);
    }

    /**
     * str is the request URL, host is its expected host and list is the fresh DNS result. When
     * caching is off, the fresh result is returned untouched.
     */
    public static List<InetAddress> selectAddresses(String str, String host, List<InetAddress> list) {
        if (CacheUtil.isCacheDisabled()) {
            return list;
        }
        StringBuilder sb = new StringBuilder("");
        sb.append(str);
        CacheUtil.logRequest(sb.toString());
        // If the URL does not contain the given host, the host is parsed from the URL instead. A
        // parse failure keeps the given host.
        if (!str.contains(host)) {
            try {
                host = okhttp3.HttpUrl.get(str).host();
            } catch (Exception unused) {
            }
        }
        List<InetAddress> arrayList = new ArrayList<>();
        List<InetAddress> addresses = readAddresses(host);
        if (addresses != null && list != null) {
            // Walks the stored addresses oldest first and keeps the first one still present in the
            // fresh result. A previously used address therefore wins, and at most one address is
            // returned.
            Iterator<InetAddress> iterator = addresses.iterator();
            while (iterator.hasNext()) {
                InetAddress next = iterator.next();
                if (list.contains(next)) {
                    arrayList.add(next);
                    StringBuilder message = new StringBuilder();
                    message.append(str);
                    CacheUtil.logRequest(message.toString());
                    break;
                }
            }
        }
        // With no match, one fresh address is picked at random and returned. It is also appended
        // to the history, which is then written back to disk.
        if (arrayList.isEmpty() && list != null && !list.isEmpty()) {
            InetAddress inetAddress = list.get(random.nextInt(list.size()));
            arrayList.add(inetAddress);
            if (addresses == null) {
                addresses = new ArrayList();
            }
            addresses.add(inetAddress);
            saveAddresses(host, addresses);
        }
        // An empty result leaves any in-memory entry from an earlier call in place.
        if (!arrayList.isEmpty()) {
            hostCache.put(host, arrayList.get(0).getHostAddress());
        }
        return arrayList;
    }

    /**
     * The file name is the decimal CRC32 of the app key, an underscore and the host. The same host
     * under another app key therefore gets its own file.
     */
    private static String cacheFileName(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(AppInfo.getAppKey());
        sb.append("_");
        sb.append(str);
        return String.valueOf(CacheUtil.crc32Of(sb.toString().getBytes()));
    }

    private static void saveAddresses(String str, List<InetAddress> list) {
        // Drops the oldest entries until the list fits the clamped limit. For example, with a
        // limit of 10 and 11 entries, only the first entry is removed.
        while (list.size() > CacheUtil.getMaxFileCount()) {
            list.remove(0);
        }
        File cacheFile = CacheUtil.cacheFile(cacheFileName(str));
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(cacheFile));
            objectOutputStream.writeObject(list);
        } catch (IOException unused) {
            return;
        } finally {
            StreamUtils.closeQuietly(objectOutputStream);
        }
    }

    /**
     * Returns null when no file exists, or when the file cannot be read or cast, so callers treat
     * a broken file like a missing one.
     */
    private static List<InetAddress> readAddresses(String str) {
        File cacheFile = CacheUtil.cacheFile(cacheFileName(str));
        boolean exists = cacheFile.exists();
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        if (!exists) {
            return null;
        }
        try {
            fileInputStream = new FileInputStream(cacheFile);
            objectInputStream = new ObjectInputStream(fileInputStream);
            return (ArrayList) objectInputStream.readObject();
        } catch (Exception unused) {
            return null;
        } finally {
            StreamUtils.closeQuietly(objectInputStream);
            // Still open when the object stream could not read its header.
            StreamUtils.closeQuietly(fileInputStream);
        }
    }
}
