package org.interlaken.common.net;

import android.content.Context;

/**
 * Stand-in for the in-house network library's short-named helper (org.interlaken.common.net.b):
 * a is "a network is up", b the network type code of NetworkUtil.
 */
public class b {

    public static boolean a(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static byte b(Context context) {
        return NetworkUtil.getNetworkTypeCode(context);
    }
}
