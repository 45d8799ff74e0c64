// Stand-in for the XRG analytics SDK: activation is accepted and logged.
package org.adoto.xrg;

import android.util.Log;

public class XrgSdk {
    public static void activate() {
        Log.d("XrgSdk", "activate");
    }
}
