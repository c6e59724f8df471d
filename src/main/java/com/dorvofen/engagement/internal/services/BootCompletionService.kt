/*
 * Runs after boot as a dispatcher job. On a background AsyncTask it checks fine-location
 * permission and builds the Engagement instance from the shared app ID. If location service was
 * enabled in stored preferences, it also sets the monitor trigger flag and starts the registry.
 * onStartJob returns true so the job stays open until onPostExecute calls jobFinished without
 * rescheduling.
 */
package com.dorvofen.engagement.internal.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.AsyncTask
import app.campaign.Engagement
import app.logging.AppLog
import androidx.core.content.ContextCompat
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.dorvofen.core.SharedModule

@SuppressLint("MissingPermission")
class BootCompletionService : JobService() {

    private lateinit var jobParams: JobParameters

    /**
     * Returning false means an interrupted job is not rescheduled.
     */
    override fun onStopJob(jobParameters: JobParameters?): Boolean = false

    private var bootTask: AsyncTask<Unit,Unit,Unit>? = null

    override fun onStartJob(job: JobParameters): Boolean {
        jobParams = job

        val task = bootTask ?: object : AsyncTask<Unit,Unit,Unit>() {
            override fun doInBackground(vararg params: Unit?) {

                if (!hasLocationPermission()) {
                    AppLog.warn(TAG, "Unable to Start boot completion service. Location permission denied.", null)
                } else {
                    AppLog.info(TAG, "Starting boot completion service.", null)
                    /** Initialize Engagement's context. */
                    val coreSession = SharedModule.getSharedInstance()
                    // The shared app ID is converted to Long for the builder, and the build
                    // happens before any preference or registry call below that goes through
                    // Engagement.
                    val builder = Engagement.Builder(applicationContext)
                        .withAppId(coreSession.appId.toLong())


                    builder.build()

                    /** Start location monitoring. */
                    if (isLocationServiceEnabled()) {
                        // commit writes synchronously on this background thread, so the trigger
                        // flag is stored before the registry starts.
                        Engagement.getPreferences().edit().putBoolean("lm_monitor_trigger", true).commit()
                        Engagement.getRegistry().start()
                    }
                }
            }

            override fun onPostExecute(result: Unit) {
                // Notify the dispatcher that the job is done.
                jobFinished(jobParams, false)
            }
        }
        task.execute()
        return true
    }

    fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun isLocationServiceEnabled() =
        Engagement.getPreferences().getBoolean("lm_location_service_enabled", false)

    companion object {
        private val TAG: String = BootCompletionService::class.java.simpleName
    }
}
