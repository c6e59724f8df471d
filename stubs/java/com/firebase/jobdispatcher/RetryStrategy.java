// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.RetryStrategy, which no registry
// serves: how long a job that asks to be rescheduled waits before it runs again. Both defaults wait
// their initial backoff of 30 s.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30);

    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(30);

    final int initialBackoff;

    private RetryStrategy(int initialBackoff) {
        this.initialBackoff = initialBackoff;
    }
}
