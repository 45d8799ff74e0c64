/*
 * Singleton handing out the default EventBus, so posters and subscribers across the app meet on
 * one bus whatever context they pass.
 */
package clean;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus: every bus holder hands out EventBus.getDefault().
 */
public class BusProvider {
    private static final BusProvider instance = new BusProvider();

    public static BusProvider getInstance(Context context) {
        return instance;
    }

    public EventBus getBus() {
        return EventBus.getDefault();
    }
}
