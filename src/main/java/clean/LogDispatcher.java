/*
 * Base for log sinks. Each protected log method forwards to an abstract write method, and numeric
 * codes of 1000 or more are first shifted so that they start at getOffset().
 */
package clean;

import com.ruicb.commonwithres.utils.log.LoggerBundle;

public abstract class LogDispatcher {

    protected LogDispatcher() {

    }

    /**
     * Codes below 1000 pass through unchanged. With the default offset of 1000 nothing changes,
     * while a subclass offset of 5000 turns 1003 into 5003; logCodePair shifts only the first
     * code.
     */
    private final int applyOffset(int code) {
        if (code >= 1000) {
            code = (code - 1000) + (getOffset());
        }
        return code;
    }

    protected void logCode(int code) {
        writeCode(applyOffset(code));
    }

    protected void logCodePair(int code, int subCode) {
        writeCodePair(applyOffset(code), subCode);
    }

    protected void logDebug(LoggerBundle bundle) {
        writeDebug(bundle);
    }

    protected void logInfo(LoggerBundle bundle) {
        writeInfo(bundle);
    }

    protected void logError(LoggerBundle bundle) {
        writeError(bundle);
    }

    protected int getOffset() {
        return 1000;
    }

    protected abstract void writeCode(int code);
    protected abstract void writeCodePair(int code, int subCode);
    protected abstract void writeDebug(LoggerBundle bundle);
    protected abstract void writeInfo(LoggerBundle bundle);
    protected abstract void writeError(LoggerBundle bundle);
}
