/*
 * Hosts a share screen that shows an interstitial fragment, with the fragment's layout chosen by a
 * ShareOption taken from the intent. A view model is built by a factory from the user's profile
 * uuid and share strings, and it publishes an engage message and a share message. The intent's
 * engage flag picks which of the two messages the activity observes and keeps. The fragment calls
 * back to invite friends, which opens another activity with that text, to copy the link, which
 * passes it to shareText, or to close, which finishes the activity. While the text is missing or
 * blank, invite and copy do nothing.
 */
package com.alsania.android.presentation.feature.share

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import app.data.ConfigReader
import app.event.UserRepository
import app.extensions.shareText
import com.dravovo.americafirst.R
import timber.log.Timber

class ShareActivity : AppCompatActivity(), ShareInterstitialFragment.Listener {

    /**
     * Taken on first use, once the activity has its context.
     */
    private val userRepository by lazy { UserRepository.getInstance(this) }


    /**
     * The factory block runs only when the view model is first created, so the profile uuid and
     * strings are read at that moment. The activity's own store is used.
     */
    private val shareTextViewModel: ShareMessageViewModel by ViewModelLazy(
        ShareMessageViewModel::class,
        ShareViewModelStoreProvider(this)
    ) {
        val profileUuid = userRepository.userProfile.uuid
        val shareAppText = getString(R.string.share_app_text)
        val engageAppText = getString(R.string.share_app_engage_text)
        val appUrlPlaceHolder = getString(R.string.app_link_placeholder)
        val shareMetadata = ShareMetadata(profileUuid, shareAppText, engageAppText, appUrlPlaceHolder)
        ShareMessageViewModel.Factory(shareMetadata, ConfigReader, application)
    }

    override fun onClose() {
        finish()
    }

    companion object {
        private const val ARG_OPTION = "ARG_OPTION"
        private const val ARG_IS_FROM_ENGAGE = "ARG_IS_FROM_ENGAGE"



        /**
         * The option travels as its enum name, which onCreate turns back into the enum with
         * valueOf.
         */
        fun createIntent(context: Context, option: ShareOption = ShareOption.SHARE_APP, isFromEngage: Boolean = false) =
            Intent(context, ShareActivity::class.java).apply {
                putExtra(ARG_OPTION, option.name)
                putExtra(ARG_IS_FROM_ENGAGE, isFromEngage)
            }
    }

    enum class ShareOption {
        SHARE_APP,
        SIGN_UP,
        VOLUNTEER,
        CONTACT_US;
    }

    private var shareText: String? = null
    private var isFromEngage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        // An unknown name is logged and falls back to SHARE_APP, as does a missing extra.
        var option = intent.getStringExtra(ARG_OPTION)?.let {
            try {
                ShareOption.valueOf(it)
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
                null
            }
        } ?: ShareOption.SHARE_APP

        isFromEngage = intent.getBooleanExtra(ARG_IS_FROM_ENGAGE, false)


        // SHARE_APP takes the else branch, as does the fallback value.
        val resourceId = when (option) {
            ShareOption.SIGN_UP -> R.layout.fragment_onboarding_share
            ShareOption.VOLUNTEER -> R.layout.fragment_volunteer_share
            ShareOption.CONTACT_US -> R.layout.fragment_contact_us_share
            else -> R.layout.fragment_share_app
        }

        // Only one LiveData is observed, chosen by the engage flag, and both branches write the
        // same field.
        if (isFromEngage) {
            shareTextViewModel.engageMessage.observe(this, Observer {
                shareText = it
            })
        } else {
            shareTextViewModel.shareMessage.observe(this, Observer {
                shareText = it
            })
        }


        // On recreation the fragment manager restores the interstitial itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.fragment_container, ShareInterstitialFragment.newInstance(resourceId))
            commit()
        }
    }


    override fun onInviteFriends() {
        // takeIf drops blank text, so text that is only whitespace starts nothing.
        shareText?.takeIf { !it.isBlank() }?.let {
            startActivity(ShareWithFriendsActivity.createIntent(this, it))
        }
    }

    override fun onCopyLink() {
        shareText?.takeIf { !it.isBlank() }?.let {
            shareText(it)
        }
    }
}
