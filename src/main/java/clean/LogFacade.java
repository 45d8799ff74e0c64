/*
 * Static entry points that forward codes and bundles to a single LogDispatcher, created lazily by
 * UiConfig on first use. If creation returns null, every call is dropped and creation is tried
 * again on the next call.
 */
package clean;

import android.content.Context;

import com.ruicb.commonwithres.utils.log.LoggerBundle;

public class LogFacade {

    private static volatile LogDispatcher dispatcher;

    /**
     * Double-checked locking on the volatile field lets only one thread run createLogDispatcher at
     * a time; once a non-null dispatcher is stored, reads skip the lock.
     */
    private static LogDispatcher getDispatcher() {
        if (dispatcher == null) {
            synchronized (LogFacade.class) {
                if (dispatcher == null) {
                    dispatcher = UiConfig.getInstance().createLogDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public static void logCode(int code) {
        LogDispatcher sink = getDispatcher();
        if (sink != null) {
            sink.logCode(code);
        }
    }

    public static void logCodeFrom(Context context, int code) {
        logCode(code);
    }

    public static void logCodePair(int code, int subCode) {
        LogDispatcher sink = getDispatcher();
        if (sink != null) {
            sink.logCodePair(code, subCode);
        }
    }

    public static void logCodePairFrom(Context context, int code, int subCode) {
        logCodePair(code, subCode);
    }

    public static void debug(LoggerBundle bundle) {
        logDebug(bundle);
    }

    public static void info(LoggerBundle bundle) {
        error(bundle);
    }

    public static void error(LoggerBundle bundle) {
        LogDispatcher sink = getDispatcher();
        if (sink != null) {
            sink.logError(bundle);
        }
    }

    public static void logDebug(LoggerBundle bundle) {
        LogDispatcher sink = getDispatcher();
        if (sink != null) {
            sink.logDebug(bundle);
        }
    }

    public static void logInfo(LoggerBundle bundle) {
        LogDispatcher sink = getDispatcher();
        if (sink != null) {
            sink.logInfo(bundle);
        }
    }
}
