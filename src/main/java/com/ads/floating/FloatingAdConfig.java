/*
 * Supplies the settings for floating ad requests. Placement and ad source are read from
 * FloatingAdPrefs on each call, and every other value is a fixed constant.
 */
package com.ads.floating;

import clean.AppInfo;

import com.apusapps.cnlibs.ads.g;

/**
 * 广告配置
 */

class FloatingAdConfig implements g {

    @Override
    public com.apusapps.cnlibs.ads.d.a h() {
        return com.apusapps.cnlibs.ads.d.a("home_icon", "icon_ads")
                .a(a());
    }

    @Override
    public String a() {
        // The placement is read fresh on each call, so a changed stored value applies to the next
        // request.
        return FloatingAdPrefs.getInstance(AppInfo.getContext()).getPlacement();
    }

    @Override
    public String b() {
        return FloatingAdPrefs.getInstance(AppInfo.getContext()).getAdSource();
    }

    @Override
    public String c() {
        return "home_non_standard";
    }

    @Override
    public int d() {
        return 0;
    }

    @Override
    public int e() {
        return 0;
    }

    @Override
    public int f() {
        return 64;
    }

    @Override
    public boolean g() {
        return false;
    }
}
