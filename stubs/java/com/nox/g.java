// Stand-in for the Nox update SDK's entry under its short name: the check finds no update.
package com.nox;

import android.util.Log;

public class g {
    public static void a() {
        Log.d("nox", "check: no update");
    }
}
