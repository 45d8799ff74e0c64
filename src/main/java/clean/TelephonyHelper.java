/*
 * Reads operator codes from TelephonyManager, preferring the SIM's, and never returns null.
 */
package clean;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TelephonyHelper {
    /**
     * The SIM operator's MCC+MNC (for example "310260"), else the network operator's, else "".
     */
    public static String getOperatorCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String code = tm.getSimOperator();
        // An empty or null SIM code falls back to the network operator's code.
        if (TextUtils.isEmpty(code)) {
            code = tm.getNetworkOperator();
        }
        return code == null ? "" : code;
    }
}
