package org.lorvaria.mediation.kwad.adapter.util;

import clean.cpx;
import clean.cpz;

/** Stand-in for the Kuaishou adapter's error mapping: Kuaishou code to the mediation's error. */
public class Converts {
    public static cpx convertErrorCode(int code, String message) {
        if (code == com.kwad.sdk.a.NO_FILL) {
            return new cpx(cpz.NETWORK_NO_FILL.cf, cpz.NETWORK_NO_FILL.ce);
        }
        return new cpx(String.valueOf(code), message);
    }
}
