/*
 * Reports two install identifiers: a client id generated once and kept in the "client_info"
 * preferences, and the installer package name used as the channel.
 */
package clean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The install's client id (made once and kept) and the channel the app came from (its installer).
 */
public class ClientInfo {

    public static String getClientId(Context context, String def) {
        if (context == null) {
            return def;
        }
        SharedPreferences prefs = context.getSharedPreferences("client_info", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (TextUtils.isEmpty(id)) {
            // 32 lowercase hex characters, since the UUID string loses its four dashes.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }

    public static String getChannelId(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // A null installer and any lookup exception both give an empty string.
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }
}
