package com.apusapps.cnlibs.ads;

/**
 * Stand-in for the APUS ad SDK's ad request: d.a(scene, name) starts a builder, a(placement) sets
 * the placement, a() builds, and the request's a() prefetches. No ad service is here, so a
 * prefetch fetches nothing.
 */
public class d {
    final String scene, name, placement;

    d(String scene, String name, String placement) {
        this.scene = scene;
        this.name = name;
        this.placement = placement;
    }

    public static a a(String scene, String name) {
        return new a(scene, name);
    }

    public void a() {
    }

    public static class a {
        private final String scene, name;
        private String placement;

        a(String scene, String name) {
            this.scene = scene;
            this.name = name;
        }

        public a a(String placement) {
            this.placement = placement;
            return this;
        }

        public d a() {
            return new d(scene, name, placement);
        }
    }
}
