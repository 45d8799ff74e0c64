package org.lorvaria.mediation.openapi;

import android.view.ViewGroup;

/** Stand-in for the mediation ad SDK's view binder of a native ad (built by j.a). */
public class j {
    public final ViewGroup container;
    public int titleId, textId, ctaId, adChoiceId, mediaId;

    j(ViewGroup container) {
        this.container = container;
    }

    public static class a {
        private final j binder;

        public a(ViewGroup container) {
            binder = new j(container);
        }

        public a a(int id) {
            binder.titleId = id;
            return this;
        }

        public a b(int id) {
            binder.textId = id;
            return this;
        }

        public a c(int id) {
            binder.ctaId = id;
            return this;
        }

        public a e(int id) {
            binder.adChoiceId = id;
            return this;
        }

        public a f(int id) {
            binder.mediaId = id;
            return this;
        }

        public j a() {
            return binder;
        }
    }
}
