package com.baselib.utils;

import android.content.Context;
import android.text.format.DateUtils;

/** Stand-in for the in-house base library's new-user check: installed less than N hours ago. */
public class NewUserUtils {
    public static boolean isNewUser(Context context, float hours) {
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return false;
        }
        return System.currentTimeMillis() - installed < (long) (hours * DateUtils.HOUR_IN_MILLIS);
    }
}
