/*
 * On a boot broadcast, schedules a one-off job that runs BootCompletionService through
 * FirebaseJobDispatcher backed by Google Play services, then returns without waiting for the
 * service to run.
 */
package com.dorvofen.engagement.internal.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.AppLog
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.dorvofen.engagement.internal.services.BootCompletionService

@Suppress("ReplacePutWithAssignment")
internal class RebootReceiver : BroadcastReceiver() {

    private var dispatcher: FirebaseJobDispatcher? = null

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {

        AppLog.info(TAG, "Boot complete broadcast received.", null)

        val disp = dispatcher ?: FirebaseJobDispatcher(GooglePlayDriver(context))
        val startServiceJob = disp.newJobBuilder()
            .setService(BootCompletionService::class.java)
            .setTag(TAG)
            .build()

        // mustSchedule throws instead of returning a result code when the job cannot be scheduled,
        // so a failure surfaces as an exception from onReceive.
        disp.mustSchedule(startServiceJob)

        AppLog.info(TAG, "Scheduled boot completion service. Waiting for the service to run...", null)
    }

    companion object {
        private val TAG: String = RebootReceiver::class.java.simpleName
    }
}
