/*
 * Holds loaded splash ads in one lazily created stack. cache pushes an ad, and take pops the
 * newest one or returns null when the stack is empty.
 */
package com.ads.splash;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.Stack;

public class SplashAdCache {
    private Stack<TTSplashAd> adStack = new Stack<>();
    private SplashAdCache() {
    }

    public static void cache(TTSplashAd ad) {
        SplashAdCache.getInstance().push(ad);
    }

    public static TTSplashAd take() {
        return SplashAdCache.getInstance().pop();
    }

    private void push(TTSplashAd ad) {
        if (adStack != null) {
            adStack.push(ad);
        }
    }

    private TTSplashAd pop() {
        if (adStack == null || adStack.isEmpty()) return null;
        return adStack.pop();
    }

    private static SplashAdCache getInstance() {
        return SplashAdCache.SingletonHolder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * cache.
     */
    private static class SingletonHolder {
        private static SplashAdCache instance = new SplashAdCache();
    }

}
