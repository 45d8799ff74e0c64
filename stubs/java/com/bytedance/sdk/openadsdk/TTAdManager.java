package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the Pangle ad SDK's TTAdManager: hands out ad loaders. */
public class TTAdManager {
    /**
     * Ignores the context in this stub, unlike Pangle's SDK, which builds the loader on it.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
