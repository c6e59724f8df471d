/*
 * Schedules one-shot background jobs through Firebase JobDispatcher, backed by the Google Play
 * driver. PwAnalyticsModule.flushEvents uses it to start AnalyticsNetworkService.
 */
package com.dorvofen.core.analytics;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public class FirebaseScheduler implements Scheduler {

    private final FirebaseJobDispatcher jobDispatcher;

    public FirebaseScheduler(Context context) {
        // Create a new dispatcher using the Google Play driver.
        GooglePlayDriver driver = new GooglePlayDriver(context);
        jobDispatcher = new FirebaseJobDispatcher(driver);

        context.getSharedPreferences("AnalyticsPreferences", Context.MODE_PRIVATE);
    }

    public void schedule(String jobTag, Class<?> jobClass, long interval, long flexInterval) {
        Job.Builder jobBuilder = jobDispatcher.newJobBuilder();
        jobBuilder.setTag(jobTag);
        jobBuilder.setService((Class) jobClass);

        // Both values are cast to int seconds for the execution window. flushEvents passes 60 and
        // 300, so the job may run between one and five minutes from now.
        jobBuilder.setTrigger(Trigger.executionWindow((int)interval, (int)flexInterval));
        jobBuilder.setConstraints(new int[] {1});
        // The job does not recur, so each due flush schedules it again.
        jobBuilder.setRecurring(false);
        jobBuilder.setRetryStrategy(RetryStrategy.DEFAULT_LINEAR);

        Job myJob = jobBuilder.build();
        // mustSchedule throws on failure instead of returning a result code.
        jobDispatcher.mustSchedule(myJob);
    }
}
