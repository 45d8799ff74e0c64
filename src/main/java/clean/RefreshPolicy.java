/*
 * Online, stage picks the rule: 0 always refreshes, 1 waits 5 minutes, and with count 0 stage 2
 * waits 15 minutes and any other stage 2 hours, while a nonzero count waits 5 minutes. Offline,
 * stage is ignored and only count matters.
 */
package clean;

/**
 * Decides whether to refresh from elapsed milliseconds, a count and a stage. A negative elapsed,
 * as after a clock change, always refreshes. refreshState records which branch ran, 1 to 8.
 */
public class RefreshPolicy implements UpdatePolicy{

    private static int refreshState = 0;

    @Override
    public boolean shouldUpdate(long elapsed, int count, int stage) {
        boolean nextUpdate = false;
        // Connectivity is read from the application context on every call.
        boolean hasActiveNetwork = NetworkUtils.isConnected(AppInfo.getContext());
        if (hasActiveNetwork) {
            if (stage == 0) {
                refreshState = 1;
                nextUpdate = true;
            } else if (stage == 1) {
                // 1000 * 60 * 5 is 300000 ms, and elapsed must exceed it, so exactly 300000 does
                // not refresh.
                if (elapsed < 0 || elapsed > 1000 * 60 * 5) {
                    nextUpdate = true;
                }
                refreshState = 2;
            } else if (stage == 2) {
                if (count == 0) {
                    // Example: stage 2, count 0 and elapsed 600000 (10 minutes) stay below 900000,
                    // giving false with refreshState 3.
                    if (elapsed < 0 || elapsed > 1000 * 60 * 15) {
                        nextUpdate = true;
                    }
                    refreshState = 3;
                } else {
                    if (elapsed < 0 || elapsed > 1000 * 60 * 5) {
                        nextUpdate = true;
                    }
                    refreshState = 4;
                }
            } else {
                if (count == 0) {
                    // 1000 * 60 * 60 * 2 is 7200000 ms, well within int range.
                    if (elapsed < 0 || elapsed > 1000 * 60 * 60 * 2) {
                        nextUpdate = true;
                    }
                    refreshState = 5;
                } else {
                    if (elapsed < 0 || elapsed > 1000 * 60 * 5) {
                        nextUpdate = true;
                    }
                    refreshState = 6;
                }
            }
        } else {
            // Without network the same 2 hour and 5 minute rules apply: count 1 with elapsed
            // 360000 gives true.
            if (count == 0) {
                if (elapsed < 0 || elapsed > 1000 * 60 * 60 * 2) {
                    nextUpdate = true;
                }
                refreshState = 7;
            } else {
                if (elapsed < 0 || elapsed > 1000 * 60 * 5) {
                    nextUpdate = true;
                }
                refreshState = 8;
            }
        }

        return nextUpdate;
    }
}
