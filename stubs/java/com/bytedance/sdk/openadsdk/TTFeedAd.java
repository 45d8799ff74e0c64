package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's TTFeedAd; the app only keeps it in a map. */
public interface TTFeedAd {
}
