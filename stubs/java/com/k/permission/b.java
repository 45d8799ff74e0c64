// Stand-in for the permission library's step under its short name (see PermissionStep):
// a(next) chains, a(listener) hears completion, a() asks.
package com.k.permission;

import android.app.Activity;

public abstract class b extends PermissionStep {
    public interface a {
        void a();
    }

    protected b(Activity activity, String... permissions) {
        super(activity, permissions);
    }

    public void a(b next) {
        setNext(next);
    }

    public void a(final a listener) {
        setOnCompleteListener(listener::a);
    }

    public void a() {
        request();
    }
}
