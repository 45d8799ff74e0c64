/*
 * Gives each OkHttp call its own TimingEventListener. The listener is numbered from a process-wide
 * counter that starts at 1 and carries this factory's enabled flag.
 */
package clean;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.EventListener;

public class EventListenerFactory implements EventListener.Factory {
    private static AtomicInteger callCounter = new AtomicInteger();
    private boolean enabled;

    public EventListenerFactory() {
        this(false);
    }

    public EventListenerFactory(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public EventListener create(Call call) {
        return new TimingEventListener(callCounter.incrementAndGet(), this.enabled);
    }
}
