/*
 * Implements every LogSink callback with an empty body, so any tag, message or throwable, null
 * included, is dropped; AppLog uses it as its default sink until another is set.
 */
package app.logging;

/**
 * LogSink that does not log messages.
 */

public class NoOpLogger implements LogSink {
    @Override
    public void logVerbose(String tag, String message, Throwable error) {

    }

    @Override
    public void logDebug(String tag, String message, Throwable error) {

    }

    @Override
    public void logInfo(String tag, String message, Throwable error) {

    }

    @Override
    public void logWarning(String tag, String message, Throwable error) {

    }

    @Override
    public void logError(String tag, String message, Throwable error) {

    }
}
