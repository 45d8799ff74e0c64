package com.apusapps.cnlibs.ads;

/**
 * Stand-in for the APUS ad SDK's icon-ad configuration: h() the request, a() placement,
 * b() ad source, c() scene name, d()/e()/f() sizes, g() a switch.
 */
public interface g {
    d.a h();

    String a();

    String b();

    String c();

    int d();

    int e();

    int f();

    boolean g();
}
