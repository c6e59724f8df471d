/*
 * When an incoming broadcast carries a fused location result, the receiver wraps that result's
 * last location in a Bundle under "location" and schedules SignificantLocationUpdateJobService
 * through FirebaseJobDispatcher, which reads the same key back; broadcasts without a location
 * result are ignored.
 */
package com.dorvofen.engagement.internal.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.android.gms.location.LocationResult;
import com.dorvofen.engagement.internal.services.SignificantLocationUpdateJobService;

/**
 * Receives location updates and hands the last location to a scheduled job.
 */
public class SignificantLocationUpdateReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationResult.hasResult(intent)) {
            Bundle data = new Bundle();
            FirebaseJobDispatcher driver = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            data.putParcelable("location", LocationResult.extractResult(intent).getLastLocation());
            Job.Builder builder = driver.newJobBuilder();
            builder.setService(SignificantLocationUpdateJobService.class);
            builder.setExtras(data);
            builder.setTag("SignificantLocationUpdateJob");
            // mustSchedule throws instead of returning a failure code when scheduling fails, so an
            // unscheduled job shows up here as an exception.
            driver.mustSchedule(builder.build());
            setResultCode(Activity.RESULT_OK);
        }
    }
}
