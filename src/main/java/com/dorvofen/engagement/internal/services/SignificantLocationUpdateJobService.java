/*
 * Job side of the significant-location path: it reads the Location stored under "location" by the
 * receiver and passes it to the registry's onLocationChanged.
 */
package com.dorvofen.engagement.internal.services;

import android.location.Location;
import android.os.Build;

import app.campaign.Engagement;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Job that hands a scheduled location update to the registry.
 */
public class SignificantLocationUpdateJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
            if (params.getExtras() != null) {
                Location location = params.getExtras().getParcelable("location");
                if (location != null) {
                    int version = Build.VERSION.SDK_INT;
                    Engagement.getRegistry().onLocationChanged(getApplicationContext(), location);
                    // The work finishes synchronously, so jobFinished is called with no
                    // reschedule; missing extras or a missing location return false, ending the
                    // job without doing any work.
                    jobFinished(params, false);
                    return true;
                }
            }
        return false;

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
