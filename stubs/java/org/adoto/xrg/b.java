// Stand-in for the XRG analytics SDK's entry under its short name: activation is accepted and logged.
package org.adoto.xrg;

import android.util.Log;

public class b {
    public static void a() {
        Log.d("xrg", "activate");
    }
}
