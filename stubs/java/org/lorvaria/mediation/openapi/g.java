package org.lorvaria.mediation.openapi;

import android.view.View;

import clean.AdEventListener;

/** Stand-in for the mediation ad SDK's loaded native ad, under its short names. */
public class g {
    protected boolean destroyed, expired, shown;

    /** Binds the ad into the binder's views. */
    public void a(j binder) {
    }

    /** Detaches the ad from its view. */
    public void a(View view) {
    }

    public void a(AdEventListener listener) {
    }

    /** Destroys the ad. */
    public void o() {
        destroyed = true;
    }

    /** Destroyed. */
    public boolean k() {
        return destroyed;
    }

    /** Expired. */
    public boolean b() {
        return expired;
    }

    /** Shown. */
    public boolean j() {
        return shown;
    }
}
