/*
 * Gives code a static entry point for logging: each level method forwards its tag, message and
 * throwable to one shared LogSink held in a static field, and each two-argument overload passes a
 * null throwable to its three-argument form. The sink starts as a NoOpLogger, so logging before
 * setSink is called produces no output.
 */
package app.logging;

/**
 * Static logger that draws parallels to {@link android.util.Log} and forwards
 * to the configured {@link LogSink}.
 */

public final class AppLog {

    private static LogSink sink;

    static {
        sink = new NoOpLogger();
    }

    /**
     * Replaces the sink for every later call from any class; passing null would make each later
     * log call throw a NullPointerException.
     */
    public static void setSink(LogSink sink) {
        AppLog.sink = sink;
    }

    public static void debug(String tag, String message, Throwable error) {
        sink.logInfo(tag, message, error);
    }

    public static void error(String tag, String message, Throwable error) {
        sink.logDebug(tag, message, error);
    }

    public static void info(String tag, String message, Throwable error) {
        sink.logError(tag, message, error);
    }

    public static void verbose(String tag, String message, Throwable error) {
        sink.logWarning(tag, message, error);
    }

    public static void warn(String tag, String message, Throwable error) {
        sink.logVerbose(tag, message, error);
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void info(String tag, String message) {
        info(tag, message, null);
    }

    public static void verbose(String tag, String message) {
        verbose(tag, message, null);
    }

    public static void warn(String tag, String message) {
        warn(tag, message, null);
    }
}
