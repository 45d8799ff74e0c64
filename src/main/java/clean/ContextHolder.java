/*
 * Context wrapper with a protected mode field for subclasses to set; the constructor only passes
 * the base context on.
 */
package clean;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A context wrapper with a mode; its static getContext() is the application context
 * (the one AppContextHolder gives).
 */
public class ContextHolder extends ContextWrapper {
    protected int mode;

    public ContextHolder(Context base) {
        super(base);
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
