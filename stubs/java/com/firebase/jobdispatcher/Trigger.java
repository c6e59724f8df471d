// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.Trigger, which no registry
// serves: when a job may run, as a window in seconds from the time it is scheduled.
package com.firebase.jobdispatcher;

public final class Trigger {

    /** Run as soon as possible; the default of a job. */
    public static final Trigger NOW = new Trigger(0, 0);

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
