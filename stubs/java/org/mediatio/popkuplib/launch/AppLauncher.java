package org.mediatio.popkuplib.launch;

import android.content.Context;

/** Stand-in for the popup library's hook that opens the host app (from the app or a popup). */
public interface AppLauncher {
    boolean openApp(Context context, boolean isAlive);

    boolean openAppFromPopup(Context context, boolean isAlive);
}
