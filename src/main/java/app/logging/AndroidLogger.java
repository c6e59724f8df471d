/*
 * Implements the LogSink callbacks by passing each tag, message and throwable straight to a static
 * method of the Android platform Log class, keeping no state of its own.
 */
package app.logging;

import android.util.Log;

/**
 * Thin wrapper on {@link Log}.
 */

public class AndroidLogger implements LogSink {

    /**
     * Nothing to set up, since instances carry no fields.
     */
    public AndroidLogger() {
    }

    @Override
    public void logVerbose(String tag, String message, Throwable e) {
        Log.w(tag, message, e);
    }

    @Override
    public void logDebug(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    @Override
    public void logInfo(String tag, String message, Throwable e) {
        Log.d(tag, message, e);
    }

    @Override
    public void logWarning(String tag, String message, Throwable e) {
        Log.v(tag, message, e);
    }

    @Override
    public void logError(String tag, String message, Throwable e) {
        Log.i(tag, message, e);
    }
}
