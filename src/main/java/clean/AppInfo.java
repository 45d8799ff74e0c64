/*
 * Reads app-wide facts through the application context held in AppContext.context: cloud config
 * strings from the private "cloud_config" preferences, and package details from the package
 * manager. Each package lookup catches any exception and falls back to an empty string or 0, so
 * callers get a value even when the lookup fails.
 */
package clean;

import android.content.Context;
import android.util.Log;

import com.dranetix.config.AppContext;

/**
 * App-wide information: the application context and the cloud config values.
 */
public class AppInfo {
    private static final String TAG = "AppInfo";

    public static Context getContext() {
        return AppContext.context;
    }

    /**
     * A cloud config value as last received (prefs "cloud_config"); nothing receives one in this
     * build, so every key gives def.
     */
    public static String getConfig(String key, String def) {
        return getContext().getSharedPreferences("cloud_config", Context.MODE_PRIVATE).getString(key, def);
    }

    public static String getVersionName() {
        Context context = getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The build behind the version name: its version code. */
    public static String getBuildInfo() {
        Context context = getContext();
        try {
            // The integer code is appended to a fixed prefix, so code 42 gives "Build 42".
            return "Build " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return "";
        }
    }

    /** When the app was first installed (ms), or 0 when unknown. */
    public static long getInstallTime() {
        Context context = getContext();
        try {
            // Milliseconds since the epoch, as recorded by the package manager.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Lowercase hex MD5 of the first signing certificate, as ParamsBuilder sends it; "" when none.
     */
    public static String getSigHash() {
        Context context = getContext();
        try {
            // GET_SIGNATURES is needed for the signatures array to be filled.
            android.content.pm.Signature[] sigs = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES).signatures;
            // Only the first certificate is hashed, even when the package lists several.
            return sigs == null || sigs.length == 0 ? "" : CryptoKeys.hash(sigs[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app's key, a salt for the network cache's file names.
     */
    public static String getAppKey() {
        // Stays the same for as long as the package name does.
        return getContext().getPackageName();
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
