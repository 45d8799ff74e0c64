package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's TTNativeAd; the app only keeps it in a map. */
public interface TTNativeAd {
}
