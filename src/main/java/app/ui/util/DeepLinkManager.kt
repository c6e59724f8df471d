package app.ui.util

import android.app.Activity
import android.app.Application
import android.net.Uri
import app.data.TextResolver
import com.alsania.android.domain.model.BranchDeepLinkInfo
import com.dravovo.americafirst.R

/**
 * Keeps the deep link the app was opened with and builds the links users share.
 */
object DeepLinkManager {

    interface DeepLinkInitListener {
        fun onInit()
    }

    interface ShareUrlListener {
        fun onResult(shortLink: String?)
    }

    private var deepLinkInfo: BranchDeepLinkInfo? = null

    /**
     * Reads the link the activity was opened with (null when it was opened without one) and then
     * calls the listener once.
     */
    fun initSession(activity: Activity, data: Uri?, listener: DeepLinkInitListener) {
        deepLinkInfo = data?.let {
            BranchDeepLinkInfo(
                clickedBranchLink = true,
                profileUuid = it.getQueryParameter("profile_uuid")
            )
        }
        listener.onInit()
    }

    /**
     * The link of the last initSession, or null when the app was not opened through one.
     */
    fun getDeepLinkInfo(): BranchDeepLinkInfo? = deepLinkInfo

    /**
     * Hands the link to share to the listener, once: the app link that opens LaunchActivity with
     * the sharing profile's uuid (given as [link]), which initSession reads back as the referrer.
     */
    fun shareProfileLink(app: Application, link: String, textResolver: TextResolver, listener: ShareUrlListener) {
        listener.onResult(Uri.Builder().scheme("https").authority(app.getString(R.string.branch_app_link_host))
            .path("/").appendQueryParameter("profile_uuid", link).build().toString())
    }
}
