package org.lorvaria.mediation.openapi;

import android.view.ViewGroup;

/** Stand-in for the mediation ad SDK's view binder of an interstitial-style ad (built by d.a). */
public class d {
    public final ViewGroup container;
    public int titleId, textId, ctaId, iconId, sourceId, mainImageId, closeId;

    d(ViewGroup container) {
        this.container = container;
    }

    public static class a {
        private final d binder;

        public a(ViewGroup container) {
            binder = new d(container);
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

        public a d(int id) {
            binder.iconId = id;
            return this;
        }

        public a e(int id) {
            binder.sourceId = id;
            return this;
        }

        public a f(int id) {
            binder.mainImageId = id;
            return this;
        }

        public a g(int id) {
            binder.closeId = id;
            return this;
        }

        public d a() {
            return binder;
        }
    }
}
