/*
 * Replaces the process-wide default uncaught-exception handler with a CrashHandler that wraps the
 * previous one.
 */
package app.feedback;

import android.content.Context;

import app.crash.CrashHandler;

public class CrashReporter {

    public static void install(Context context) {
        EventCounter crashCounter = new EventCounter(CrashReporterConstants.prefix, context);
        // The previous default is read before it is replaced, so the wrapper can delegate to it.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(crashCounter, Thread.getDefaultUncaughtExceptionHandler()));
    }

    private static class CrashReporterConstants {
        private static String prefix = "_crash_";
    }
}
