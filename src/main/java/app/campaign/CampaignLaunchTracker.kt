/*
 * Hooks activity starts to run a location lookup and to report a campaign app launch when the
 * activity was opened by a view intent. On every start the location request is issued first and
 * only logged. Then the intent is checked, and a Message parcelable under the "message" extra
 * supplies the campaign id and type sent to the API manager.
 */
package app.campaign

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import app.campaign.location.LocationProvider
import app.engagement.callback.Callback
import app.logging.AppLog
import com.dorvofen.core.ActivityScreenTracker
import com.dorvofen.engagement.entities.Message

/**
 * Tracks all launches of the activities and fire campaign launch event if needed.
 */
class CampaignLaunchTracker : ActivityScreenTracker() {
    private val tag = CampaignLaunchTracker::class.java.simpleName


    /**
     * Creates a new LocationProvider per call, and both outcomes are only logged, so the result
     * never affects the launch reporting below.
     */
    private fun checkLocationOnLaunch(context: Context) {
        AppLog.debug(tag, "Location check on launch ")
        LocationProvider(context).requestLocation(object : Callback<Location> {
            override fun onSuccess(result: Location) {
                AppLog.debug(tag, "Location (launch) = " + result);
            }

            override fun onFailure(error: Throwable) {
                AppLog.debug(tag, "Location error = " + error.message);
            }

        })
    }

    /**
     * Only ACTION_VIEW counts as a campaign launch; a null action or any other action yields
     * false.
     */
    private fun isActivityLaunchedFromCampaign(activity: Activity): Boolean {
        if (activity.intent.action == null) {
            return false
        }
        return when (activity.intent.action) {
            Intent.ACTION_VIEW -> {
                return true
            }
            else ->
                false
        }
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)

        checkLocationOnLaunch(activity)

        if (!isActivityLaunchedFromCampaign(activity)) {
            AppLog.error(tag, "Activity not launched from Campaign " + activity.javaClass.simpleName)
            return
        }

        // A view intent without this extra gives null, and then nothing is sent.
        val message: Message? = activity.intent.getParcelableExtra("message")
        message?.let {
            Engagement.getApiManager().sendAppLaunched(it.campaignId, it.campaignType)
            AppLog.debug(tag, "Fired campaignAppLauched for: " + it.campaignId)
        }
    }
}
