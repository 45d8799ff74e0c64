package com.apusapps.cnlibs.ads;

import android.view.ViewGroup;

/**
 * Stand-in for the APUS ad SDK's loaded ad: d() gives its view binder, a(reason) closes it.
 */
public interface i {
    a d();

    void a(String reason);

    /** Binds the ad: a(container), c(icon view id), a(title view id), a() applies. */
    interface a {
        a a(ViewGroup container);

        a c(int iconId);

        a a(int titleId);

        void a();
    }
}
