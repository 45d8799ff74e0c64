package com.apusapps.cnlibs.ads;

/** Stand-in for the APUS ad SDK's load callback: a(ad, fromCache) loaded, a(message) failed. */
public interface h {
    void a(i ad, boolean fromCache);

    void a(String message);
}
