// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.Job and Job.Builder, which no
// registry serves. A job travels to its JobService as the service's start intent: the component is
// the service class, the extras hold the tag, the job's extras and what a restart needs.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class Job implements JobParameters {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    private static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    private static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";
    private static final String EXTRA_WINDOW_START = "com.firebase.jobdispatcher.WINDOW_START";
    private static final String EXTRA_WINDOW_END = "com.firebase.jobdispatcher.WINDOW_END";
    private static final String EXTRA_RECURRING = "com.firebase.jobdispatcher.RECURRING";
    private static final String EXTRA_BACKOFF = "com.firebase.jobdispatcher.INITIAL_BACKOFF";

    private final String service;
    private final String tag;
    private final Bundle extras;
    final int windowStart;
    final int windowEnd;
    final boolean recurring;
    final int initialBackoff;

    private Job(String service, String tag, Bundle extras, int windowStart, int windowEnd,
                boolean recurring, int initialBackoff) {
        this.service = service;
        this.tag = tag;
        this.extras = extras;
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.recurring = recurring;
        this.initialBackoff = initialBackoff;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    Intent toIntent(Context context) {
        return new Intent(ACTION_EXECUTE)
                .setClassName(context, service)
                .putExtra(EXTRA_TAG, tag)
                .putExtra(EXTRA_EXTRAS, extras)
                .putExtra(EXTRA_WINDOW_START, windowStart)
                .putExtra(EXTRA_WINDOW_END, windowEnd)
                .putExtra(EXTRA_RECURRING, recurring)
                .putExtra(EXTRA_BACKOFF, initialBackoff);
    }

    static Job fromIntent(Intent intent) {
        return new Job(intent.getComponent().getClassName(), intent.getStringExtra(EXTRA_TAG),
                intent.getBundleExtra(EXTRA_EXTRAS), intent.getIntExtra(EXTRA_WINDOW_START, 0),
                intent.getIntExtra(EXTRA_WINDOW_END, 0), intent.getBooleanExtra(EXTRA_RECURRING, false),
                intent.getIntExtra(EXTRA_BACKOFF, RetryStrategy.DEFAULT_EXPONENTIAL.initialBackoff));
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;
        private Trigger trigger = Trigger.NOW;
        private boolean recurring;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** The stand-in driver runs a job without waiting for its constraints. */
        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /**
         * A missing service ends here in a NullPointerException from getName, and a missing tag
         * passes unchecked; the library's build first validates the builder and throws a
         * validation exception for either.
         */
        public Job build() {
            return new Job(service.getName(), tag, extras, trigger.windowStart, trigger.windowEnd,
                    recurring, retryStrategy.initialBackoff);
        }
    }
}
