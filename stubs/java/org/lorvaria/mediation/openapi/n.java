package org.lorvaria.mediation.openapi;

import android.view.ViewGroup;

/** Stand-in for the mediation ad SDK's splash request (built by n.a). */
public class n {
    final int adType;
    ViewGroup container;
    long timeoutMs;

    n(int adType) {
        this.adType = adType;
    }

    public static class a {
        private final n request;

        public a(int adType) {
            request = new n(adType);
        }

        public a a(ViewGroup container) {
            request.container = container;
            return this;
        }

        public a a(long timeoutMs) {
            request.timeoutMs = timeoutMs;
            return this;
        }

        public n a() {
            return request;
        }
    }
}
