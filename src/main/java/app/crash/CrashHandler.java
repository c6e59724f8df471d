/*
 * Counts each uncaught exception in a persisted counter and logs the running total. It then hands
 * the exception to the handler that was installed before it, so normal crash handling still runs.
 */
package app.crash;

import android.util.Log;

import app.feedback.EventCounter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private EventCounter counter = null;
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    public CrashHandler(EventCounter counter, Thread.UncaughtExceptionHandler defaultHandler) {
        this.counter = counter;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        counter.increment();

        // The count is read back after increment, so it already includes this crash.
        Log.d("Handler", "crash count: " + counter.getSavedCount());

        defaultHandler.uncaughtException(t, e); // pass on to the previous handler
    }

}
