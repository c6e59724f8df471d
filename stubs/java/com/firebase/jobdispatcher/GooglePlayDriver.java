// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.GooglePlayDriver, which no
// registry serves. Instead of Google Play services it starts the job's JobService itself with
// Context.startService, once the trigger's window opens (a main-thread Handler waits for it).
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        start(context, job.toIntent(context), job.windowStart);
    }

    /** Starts the job service with the intent now, or after delaySeconds on the main thread. */
    static void start(final Context context, final Intent intent, int delaySeconds) {
        if (delaySeconds > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startService(intent);
                }
            }, delaySeconds * 1000L);
        } else {
            context.startService(intent);
        }
    }
}
