// Stand-in for the in-house network-metrics library's listener (org.zeus), which cannot be had.
package org.zeus;

public interface MetricsListener {
    void onEvent(CallMetrics metrics);
}
