// Stand-in for the Nox update SDK: the check finds no update.
package com.nox;

import android.util.Log;

public class NoxManager {
    public static void check() {
        Log.d("NoxManager", "check: no update");
    }
}
