/*
 * Reads ad settings from a property file through PropConfig and turns each one into a typed value
 * for an ad type code. Callers reach it through a shared instance that is created lazily. Each
 * getter looks its key up on every call, so nothing is cached here. Type code 2 is the only code
 * with its own keys for the interval, position id and strategy. Every other code shares one
 * fallback key and a zero or empty default.
 */
package clean;

import android.text.TextUtils;
import android.util.Log;

public class AdProperties {
    private static boolean debug;
    private static AdProperties instance = null;
    private static String logTag = "NormalAdProp";
    private static String propFileName = "we_ma_ad.prop";

    private AdProperties() {
    }

    /**
     * Creates the instance on the first call. The second null check inside the lock stops two
     * threads that both saw null from each building an object.
     */
    public static AdProperties getInstance() {
        if (instance == null) {
            synchronized (AdProperties.class) {
                if (instance == null) {
                    instance = new AdProperties();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the interval in milliseconds. Type 2 reads a minute count under its key with a
     * default of 10, so an unset value gives 10 * 60 * 1000 = 600000 ms. Every other type defaults
     * to 0 minutes, which gives 0 ms.
     */
    public long getInterstitialIntervalMillis(int adType) {
        long minutes;
        String str;
        if (adType != 2) {
            minutes = 0;
            str = "";
        } else {
            minutes = 10;
            str = "we_m_in_i_a_i_min";
        }
        String value = PropConfig.getString(AppInfo.getContext(), propFileName, str, String.valueOf(minutes));
        // A stored value that is not a whole number is logged and ignored. Because parseLong
        // throws before the assignment, the default minutes set above are kept.
        try {
            minutes = Long.parseLong(value);
        } catch (Exception e) {
            if (debug) {
                Log.d(logTag, "getInterstitialMain: Exception", e);
            }
        }
        // The stored minute count is multiplied as it is, with no clamping, so a negative value
        // gives a negative interval.
        return minutes * 60 * 1000;
    }

    /**
     * Returns true only when the stored value is exactly the string "1". A missing value defaults
     * to "1", so a type counts as enabled unless the file stores something else. Every type code
     * resolves to the same key here.
     */
    public boolean isAdEnabled(int adType) {
        String str = adType != 1 ? adType != 2 ? adType != 3 ? "" : "" : "" : "";
        if (TextUtils.equals("1", PropConfig.getString(AppInfo.getContext(), propFileName, str, "1"))) {
            if (debug) {
                Log.d(logTag, "isAdEnable: true");
            }
            return true;
        }
        if (debug) {
            Log.d(logTag, "isAdEnable: false");
        }
        return false;
    }

    public boolean isAppExitEnabled() {
        // Uses the same exact "1" test with a default of "1", so app exit stays on unless the file
        // stores another value.
        if (TextUtils.equals("1", PropConfig.getString(AppInfo.getContext(), propFileName, "", "1"))) {
            if (debug) {
                Log.d(logTag, "isAppExitEnable: true");
            }
            return true;
        }
        if (debug) {
            Log.d(logTag, "isAppExitEnable: false");
        }
        return false;
    }

    public boolean isFirstEnterAppInterstitialEnabled() {
        // Unlike the other flags, this one defaults to "0". The first-entry interstitial therefore
        // stays off until the file stores "1".
        if (TextUtils.equals("1", PropConfig.getString(AppInfo.getContext(), propFileName, "fi_enter_app_e", "0"))) {
            if (debug) {
                Log.d(logTag, "isFirstEnterAppInterstitialEnable: true");
            }
            return true;
        }
        if (debug) {
            Log.d(logTag, "isFirstEnterAppInterstitialEnable: false");
        }
        return false;
    }

    /**
     * Chooses a property key for each type code. Only type 2 gets a non-empty key, so every other
     * code returns an empty string without reading the file.
     */
    public String getAdPositionId(int adType) {
        String str;
        String str2;
        if (adType != 1) {
            if (adType != 2) {
                if (adType != 3) {
                    if (adType != 9) {
                        str = "";
                        str2 = "";
                    } else {
                        str = "";
                        str2 = "";
                    }
                } else {
                    str = "";
                    str2 = "";
                }
            } else {
                str = "we_m_in_a_pos";
                str2 = "";
            }
        } else {
            str = "";
            str2 = "";
        }
        // Stops here for unmapped codes, so the file is read only when there is a real key to look
        // up.
        if (TextUtils.isEmpty(str)) {
            if (debug) {
                Log.d(logTag, "getAdPositionId: propKey is empty");
            }
            return "";
        }
        String value = PropConfig.getString(AppInfo.getContext(), propFileName, str, str2);
        if (debug) {
            Log.d(logTag, "getAdPositionId: pos=" + value);
        }
        return value;
    }

    /**
     * Works like getAdPositionId, except that type 2 falls back to a built-in comma-separated
     * strategy string when the file has no value.
     */
    public String getAdStrategy(int adType) {
        String str;
        String str2;
        if (adType != 1) {
            if (adType != 2) {
                if (adType != 3) {
                    if (adType != 9) {
                        str = "";
                        str2 = "";
                    } else {
                        str = "";
                        str2 = "";
                    }
                } else {
                    str = "";
                    str2 = "";
                }
            } else {
                str = "we_m_in_a_str";
                str2 = "plie:YOUR_AD_UNIT_ID,tx1:YOUR_AD_UNIT_ID";
            }
        } else {
            str = "";
            str2 = "";
        }
        if (TextUtils.isEmpty(str)) {
            if (debug) {
                Log.d(logTag, "getAdStrategy: propKey is empty");
            }
            return "";
        }
        String value = PropConfig.getString(AppInfo.getContext(), propFileName, str, str2);
        if (debug) {
            Log.d(logTag, "getAdStrategy: str=" + value);
        }
        return value;
    }
}
