package org.lorvaria.mediation.openapi;

/** Stand-in for the mediation ad SDK's interstitial request options (built by f.a). */
public class f {
    final int adType;
    final boolean muted;

    f(int adType, boolean muted) {
        this.adType = adType;
        this.muted = muted;
    }

    public static class a {
        private final int adType;
        private boolean muted;

        public a(int adType) {
            this.adType = adType;
        }

        public a a(boolean muted) {
            this.muted = muted;
            return this;
        }

        public f a() {
            return new f(adType, muted);
        }
    }
}
