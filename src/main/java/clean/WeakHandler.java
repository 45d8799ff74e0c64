/*
 * Runs on the main looper whatever thread builds it. The caller must hold the callback strongly,
 * since the handler alone lets it be collected.
 */
package clean;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that hands its messages to a callback it holds weakly, so a pending
 * message does not keep an activity alive.
 */
public class WeakHandler extends Handler {
    public interface Callback {
        void handleMessage(Message msg);
    }

    private final WeakReference<Callback> callback;

    public WeakHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback target = callback.get();
        // Once the callback is collected, messages are dropped silently.
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
