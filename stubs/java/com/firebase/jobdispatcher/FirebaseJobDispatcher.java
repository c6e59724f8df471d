// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.FirebaseJobDispatcher, which no
// registry serves. It builds jobs and hands them to its driver, which starts each job's JobService.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** The driver can't refuse a job, so this never throws. */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
