/*
 * Sends this device's Firebase push token to the Engagement server as a dispatcher job. onStartJob
 * checks initialization, a stored device-registration flag and the stored push-registration
 * status, then runs a single RegistrationTask. In the background, the task may delete the Firebase
 * instance ID when the stored app ID differs from the config timestamp, asks Firebase for a token
 * and hands a changed token to the network manager. Success and failure are written back to
 * preferences, which the next onStartJob reads.
 */
package com.dorvofen.engagement.internal.services

import android.annotation.SuppressLint
import android.os.AsyncTask
import app.campaign.Engagement
import app.campaign.ResultCallback
import app.engagement.network.response.SyncResponse
import app.logging.AppLog
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

internal class FCMRegistrationJobService : JobService() {

    /**
     * Lazy, so there is one task per service instance; an AsyncTask can run only once, which the
     * PENDING check in onStartJob respects.
     */
    private val task: AsyncTask<Unit, Unit, Unit> by lazy { createRegistrationTask() }

    private lateinit var jobParams: JobParameters

    override fun onStartJob(job: JobParameters): Boolean {

        // Finishes the job at once, without rescheduling, when Engagement is not set up.
        if (!Engagement.isInitialized()) {
            jobFinished(job, false)
            return true
        }

        // Do not send the device registration to Engagement until the device is been registered
        if (!Engagement.getPreferences().getBoolean("com.dorvofen.engagement.devReg.done", false)) {
            jobFinished(job, false)
            return true
        }

        // Get previous FCM registration status.
        val registrationStatus =
            Engagement.getPreferences().getBoolean("com.dorvofen.engagement.fcmReg.status", false)

        // Check whether the token has been refreshed.
        val tokenRefreshed = job.extras?.getBoolean("com.dorvofen.engagement.extra.isTokenRefresh", false) ?: false

        // If the registration already succeed and the token has not been refreshed, do not re-register.
        if (task.status == AsyncTask.Status.PENDING &&
            (tokenRefreshed || !registrationStatus)) {
            // Store a reference of the JobParameters to notify the dispatcher of when we're done.
            jobParams = job
            // Example: a stored status of true and no refresh extra give (false || false), so
            // nothing runs; an earlier failed attempt leaves the status false, and the task runs
            // again.
            task.execute()
            return true
        }
        // Returning false tells the dispatcher no work is pending, for example when the task is
        // already running or done.
        return false
    }

    override fun onStopJob(job: JobParameters): Boolean {
        // Passing false lets a running doInBackground finish instead of interrupting its thread.
        task.cancel(false)
        // Job should not be re-scheduled.
        return false
    }

    fun createRegistrationTask(): AsyncTask<Unit, Unit, Unit> {
        return RegistrationTask()
    }

    @SuppressLint("StaticFieldLeak")
    private inner class RegistrationTask : AsyncTask<Unit, Unit, Unit>() {

        private fun registerWithServer(token: String?) {
            // Get previous token
            val previousToken = Engagement.getPreferences()
                .getString("lm_gcm_registration_token", "000") ?: "000"

            // Skips the server call when no token is given or it equals the stored one.
            if (token == null || token == previousToken) {
                return
            }

            Engagement.getNetworkManager().updateDeviceRegKey(token, object : ResultCallback<SyncResponse> {
                override fun onSuccess(result: SyncResponse) {
                    AppLog.verbose(TAG, "Push registration success!", null)
                    // The status flag and the token are saved in two separate asynchronous edits
                    // before the API manager gets the token and the server response.
                    Engagement.getPreferences().edit()
                        .putBoolean("com.dorvofen.engagement.fcmReg.status", true)
                        .apply()
                    Engagement.getPreferences().edit()
                        .putString("lm_gcm_registration_token", token)
                        .apply()
                    Engagement.getApiManager().registerDevice(token, result)
                }

                override fun onFailure(error: Throwable) {
                    AppLog.error(TAG, "Device registration failed! Push notification functionality will not be available: ", error)
                    // Clearing the flag makes the next onStartJob run the task again.
                    Engagement.getPreferences().edit().putBoolean("com.dorvofen.engagement.fcmReg.status", false).apply()
                }
            })
        }

        override fun onPostExecute(result: Unit) {
            jobFinished(jobParams, false)
        }

        override fun doInBackground(vararg params: Unit) {
            AppLog.verbose(TAG, "Starting FCM registration", null)

            val previousAppId = Engagement.getPreferences().getLong("com.dorvofen.engagement.pushReg.appId", -1)
            val wasPushEnabled = Engagement.getPreferences().getBoolean("com.dorvofen.engagement.push.enabled", false)
            // A stored ID that differs from the config timestamp, or is -1 because none was
            // stored, counts as a change only when push was already enabled.
            val changedAppId = wasPushEnabled && previousAppId != Engagement.getConfig().timestamp

            try {
                if (changedAppId) {
                    // deleteInstanceId blocks and may throw, so it runs here off the main thread
                    // inside the try, and the new value is stored afterwards.
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                    Engagement.getPreferences().edit().putLong("com.dorvofen.engagement.pushReg.appId", Engagement.getConfig().timestamp)
                        .apply()
                }
                if (!wasPushEnabled) {
                    // With push disabled, Firebase is not asked for a token and a blank one is
                    // passed through instead.
                    registerWithServer("")
                } else {
                    val instanceId = FirebaseInstanceId.getInstance()
                    // The listener runs later on the main thread, so doInBackground returns, and
                    // onPostExecute finishes the job, without waiting for the token or the server
                    // reply.
                    instanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                        override fun onComplete(task: Task<InstanceIdResult>) {
                            if (!task.isSuccessful) {
                                AppLog.warn(TAG, "getInstanceId failed", task.exception)
                                return
                            }


                            val instanceIdResult = task.result
                            val refreshedToken = instanceIdResult?.token

                            if (!refreshedToken.isNullOrEmpty()) {
                                registerWithServer(refreshedToken)
                            } else {
                                AppLog.verbose(TAG, "Invalid token from FCM. ", null)
                            }
                        }
                    })
                }
            } catch (e: Exception) {
                AppLog.error(TAG, "FCM registration failed: " + e.message, e)
            }
        }
    }

    companion object {
        private val TAG: String = FCMRegistrationJobService::class.java.simpleName
    }
}
