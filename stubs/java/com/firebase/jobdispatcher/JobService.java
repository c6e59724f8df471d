// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobService, which no registry
// serves. The stand-in driver starts this service with the job as its start intent; the service
// runs onStartJob on the main thread and honours jobFinished: a job that needs a reschedule (or a
// recurring one) is started again later, and the service stops itself when no job runs.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JobService extends Service {

    /** Running jobs by tag. */
    private final Map<String, Job> running = new HashMap<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Job.ACTION_EXECUTE.equals(intent.getAction())) {
            Job job = Job.fromIntent(intent);
            synchronized (running) {
                running.put(job.getTag(), job);
            }
            // false: the job has no work left to do in the background.
            if (!onStartJob(job)) {
                jobFinished(job, false);
            }
        } else {
            stopIfIdle();
        }
        return START_NOT_STICKY;
    }

    /** May be called from any thread. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        Job finished;
        synchronized (running) {
            finished = running.remove(job.getTag());
        }
        if (finished == null) {
            return;
        }
        Context context = getApplicationContext();
        if (needsReschedule) {
            GooglePlayDriver.start(context, finished.toIntent(context), finished.initialBackoff);
        } else if (finished.recurring) {
            GooglePlayDriver.start(context, finished.toIntent(context), finished.windowEnd);
        }
        stopIfIdle();
    }

    private void stopIfIdle() {
        synchronized (running) {
            if (running.isEmpty()) {
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        List<Job> stopped;
        synchronized (running) {
            stopped = new ArrayList<>(running.values());
            running.clear();
        }
        // Jobs still running when the service goes are stopped; true asks for a reschedule.
        Context context = getApplicationContext();
        for (Job job : stopped) {
            if (onStopJob(job)) {
                GooglePlayDriver.start(context, job.toIntent(context), job.initialBackoff);
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
