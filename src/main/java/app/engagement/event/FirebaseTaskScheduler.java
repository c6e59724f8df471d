/*
 * Scheduler based on Firebase JobDispatcher. Construction builds a dispatcher backed by the Google
 * Play driver from the given context.
 */
package app.engagement.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

public class FirebaseTaskScheduler implements TaskScheduler {
    public FirebaseTaskScheduler(Context context, SharedPreferences sp) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }
}
