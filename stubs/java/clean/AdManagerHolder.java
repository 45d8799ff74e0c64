package clean;

import com.bytedance.sdk.openadsdk.TTAdManager;

/** Stand-in for the Pangle ad SDK's holder of its one TTAdManager. */
public class AdManagerHolder {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager get() {
        return MANAGER;
    }
}
