/*
 * Shared helpers for the DNS and TLS session caches: cache file placement under the app files
 * directory, CRC32 values used for file names, config switches and rate-limited logging. Below
 * Android P it also reaches into the platform SSL socket factory by reflection. There it empties
 * the stored-session map and installs another client session cache. Each reflected field is looked
 * up once and kept in a static field for later calls.
 */
package clean;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.CRC32;

import javax.net.ssl.SSLSocketFactory;

import org.A17;
import org.A24;

public class CacheUtil {
    /**
     * One CRC32 object is reused by every call to crc32Of, which resets it before each use.
     */
    private static final CRC32 crc32 = new CRC32();
    private static boolean loggingEnabled = false;
    private static Field sslParamsField;
    private static Field sessionCacheField;
    private static Field clientCacheField;

    /**
     * Clamps the configured count to the range 1..10. A stored 25 gives 10, 0 or -3 gives 1, and a
     * value that is not a number gives 10.
     */
    static int getMaxFileCount() {
        try {
            return Math.max(1, Math.min(10, Integer.parseInt(AppInfo.getConfig("", String.valueOf(10)))));
        } catch (NumberFormatException unused) {
            return 10;
        }
    }

    /**
     * Returns null for a null name. Otherwise it makes sure the cache directory exists before
     * building the path, but it does not create the file itself.
     */
    static File cacheFile(String str) {
        if (str == null) {
            return null;
        }
        File cacheDir = cacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, str);
    }

    /**
     * The directory is not created here; cacheFile creates it when a file path is needed.
     */
    static File cacheDir() {
        return new File(AppInfo.getContext().getFilesDir(), "zslCache");
    }

    static long crc32Of(byte[] data) {
        // The reset stops bytes from a previous call from being folded into this checksum.
        crc32.reset();
        crc32.update(data);
        return crc32.getValue();
    }

    public static boolean isConfigEnabled() {
        String value = AppInfo.getConfig("", "");
        return !TextUtils.isEmpty(value) && !"".equals(value);
    }

    static boolean isCacheDisabled() {
        return "".equals(AppInfo.getConfig("", ""));
    }

    /**
     * Fixed cap that SslSessionCache uses when deciding whether to prune session files.
     */
    static int getFileCountLimit() {
        return 50;
    }

    static void logRequest(String str) {
        // Logs when logging is switched on, or otherwise only when RateLimiter lets this call
        // through with the argument 50.
        if (loggingEnabled || RateLimiter.isAllowed(AppInfo.getContext(), 50)) {
            AppInfo.log(str);
        }
    }

    /**
     * Clears the platform's cached sessions and installs the app's own client session cache via reflection.
     */
    public static void clearSessionCache(SSLSocketFactory socketFactory) {
        // From Android P on, the method returns at once and leaves the platform cache untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        // Any reflection failure, such as a field that is missing on this platform, is swallowed.
        // Steps that already ran before the failure are not undone.
        try {
            // The field is resolved from the first object seen and then cached, so later calls
            // assume the same runtime classes.
            if (sslParamsField == null) {
                Field declaredField = socketFactory.getClass().getDeclaredField(StringDecoder.decode(new byte[0]));
                sslParamsField = declaredField;
                declaredField.setAccessible(true);
            }
            Object obj = sslParamsField.get(socketFactory);
            if (sessionCacheField == null) {
                Field declaredField2 = obj.getClass().getDeclaredField(StringDecoder.decode(new byte[0]));
                sessionCacheField = declaredField2;
                declaredField2.setAccessible(true);
            }
            Object obj2 = sessionCacheField.get(obj);
            // This field is not cached and is looked up on every call. Clearing its map drops all
            // stored sessions before the client cache is swapped.
            Field declaredField3 = obj2.getClass().getDeclaredField("sessionsByHostAndPort");
            declaredField3.setAccessible(true);
            ((Map) declaredField3.get(obj2)).clear();
            if (clientCacheField == null) {
                Field declaredField4 = obj2.getClass().getDeclaredField(StringDecoder.decode(new byte[0]));
                clientCacheField = declaredField4;
                declaredField4.setAccessible(true);
            }
            Object obj3 = clientCacheField.get(obj2);
            // Before KitKat an A17 is installed, otherwise an A24. If an instance of the right
            // class is already in place, it is left alone, so repeated calls do not replace it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (obj3 instanceof A17) {
                    return;
                }
                clientCacheField.set(obj2, new A17());
            } else {
                if (obj3 instanceof A24) {
                    return;
                }
                clientCacheField.set(obj2, new A24());
            }
            clientCacheField.get(obj2);
        } catch (Exception unused) {
        }
    }
}
