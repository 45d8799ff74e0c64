/*
 * Reads the floating ad settings from the n_s_a_i_d.prop config through one shared instance. The
 * last close time is kept in SharedPrefs.
 */
package com.ads.floating;

import android.content.Context;

import clean.AppInfo;
import clean.PropConfig;
import com.taldario.lock.weather.other.SharedPrefs;

/**
 * 广告设置
 */
public class FloatingAdPrefs extends PropConfig {
    public static FloatingAdPrefs instance = null;

    private FloatingAdPrefs(Context context) {
        super(context, "n_s_a_i_d.prop");
    }

    /**
     * Only the application context is passed on, so the first caller's activity is not kept.
     */
    public static FloatingAdPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatingAdPrefs.class) {
                if (instance == null) {
                    instance = new FloatingAdPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getPlacement() {
        return getString("m.p.n.p", "");
    }

    public String getAdSource() {
        return getString("m.p.n.a.s", "");
    }

    public boolean isSceneEnabled(int scene){
        // The key includes the scene number, so scene 1 reads 1.n.s.e. Only a stored 1 enables a
        // scene, and the default 0 disables it.
        return getInt(scene+".n.s.e", 0) == 1;
    }

    public boolean isSwitchOn() {
        return getInt("n.s.t.s.n.l.l.e", 0) == 1;
    }

    public boolean isInCooldown() {
        // The value is stored in minutes with a default of 120, which is 7,200,000 ms. Returns
        // true while less time than that has passed since install.
        long cooldown = getLong("n.st.n.p.t", 2 * 60L) * 60 * 1000L;
        return System.currentTimeMillis() - AppInfo.getInstallTime() < cooldown;
    }

    public boolean isCooldownOver() {
        long cooldown = getLong("n.st.a.c.r.t", 24 * 60L) * 60 * 1000L;
        // The default of 1440 minutes is 24 hours. If no close time is stored, the start is 0 and
        // the cooldown counts as over.
        return System.currentTimeMillis() - SharedPrefs.getLong(context, "cl_no_st_b_t", 0L) >= cooldown;
    }

    public void setLastClosedTime(long time) {
        SharedPrefs.putLong(context, "cl_no_st_b_t", time);
    }
}
