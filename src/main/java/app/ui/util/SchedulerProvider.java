package app.ui.util;

import io.reactivex.Scheduler;

/**
 * The schedulers the view models subscribe and observe on, so tests can swap them.
 */
public interface SchedulerProvider {

    Scheduler getIoScheduler();

    Scheduler getMainThreadScheduler();
}
