/*
 * Starts the app and routes each launch to onboarding, login or home. On a fresh launch that is
 * not onboarding, it shows a splash and, if the network is up, runs ForceUpgradeFragment. A false
 * result from that check starts the deep-link session, whose callback routes on the stored
 * profile: unfinished onboarding goes to the tutorial, a stored jwt fades the splash, and
 * otherwise the login screen appears. Opening home means fetching the profile and observing its
 * state until a success or an error arrives. Branch links that arrive through onNewIntent are held
 * and replayed in onStart.
 */
package com.alsania.android.presentation.feature.onboarding

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.event.Result
import app.event.UserProfile
import app.event.UserRepository
import app.extensions.isMobileEngagementPush
import app.feature.pastevents.ProfileUpdateFragment
import app.feature.pastevents.ProfileViewModel
import app.network.ConnectionException
import app.ui.util.DeepLinkManager
import app.ui.util.DeepLinkManager.DeepLinkInitListener
import app.ui.util.ErrorToast
import app.ui.util.NetworkUtils
import app.upgrade.UpgradeFragmentLauncher
import com.alsania.android.presentation.core.widget.LoadingLogoView
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.share.ShareActivity.ShareOption.SIGN_UP
import com.facebook.CallbackManager
import com.dravovo.americafirst.BuildConfig
import com.dravovo.americafirst.R
import retrofit2.HttpException
import util.log.Logger

class LaunchActivity : AppCompatActivity(), Navigator, ProfileUpdateFragment.Listener,
    ForceUpgradeFragment.Listener, LoadingLogoView.AnimationEndCallback {

    /**
     * Kept from onNewIntent until onStart, where it becomes the activity intent and is cleared.
     */
    private var pendingDeepLink: Intent? = null
    private var onboardingPrefs: SharedPreferences? = null
    /**
     * Set only on a fresh launch that is not onboarding; when it is null, the fade-out step does
     * nothing.
     */
    private var splashFragment: SplashFragment? = null

    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var profileRepo : UserRepository

    companion object {
        private const val EXTRA_ON_BOARD = "EXTRA_ON_BOARD"

        /**
         * Passing onboard true skips the splash and upgrade check and shows the login or
         * phone-entry screen directly.
         */
        fun createIntent(context: Context, onboard: Boolean) =
            Intent(context, LaunchActivity::class.java).apply {
                putExtra(EXTRA_ON_BOARD, onboard)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        onboardingPrefs = getSharedPreferences("onboardingPrefsKey", Context.MODE_PRIVATE)

        val profileViewModelFactory = ProfileViewModel.ProfileViewModelFactory(application)
        profileViewModel = ViewModelProviders.of(this, profileViewModelFactory)[ProfileViewModel::class.java]
        profileRepo = UserRepository.getInstance(this)

        if (intent.getBooleanExtra(EXTRA_ON_BOARD, false)) {
            // Only on first creation, because the fragment manager restores fragments after
            // recreation and adding them again would duplicate them.
            if (savedInstanceState == null) showLoginOrSocial()
        } else if (savedInstanceState == null) {
            SplashFragment.newInstance().also { frag ->
                showFragment(frag)
                splashFragment = frag
            }
            // Without a network only a toast appears; no upgrade check runs, so neither the
            // deep-link session nor routing starts here.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, getString(R.string.general_connection_error), Toast.LENGTH_LONG).show()
            } else {
                UpgradeFragmentLauncher.show(this, ForceUpgradeFragment::class.java)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { deepLinkUri ->
            if (getString(R.string.branch_app_link_host) == deepLinkUri.host || getString(R.string.branch_app_link_alt_host) == deepLinkUri.host) {
                pendingDeepLink = intent
            }
            // The view model comes from this activity's provider, so the new CallbackManager is
            // used only if no LoginViewModel exists yet.
            if (deepLinkUri.toString().contains(getString(R.string.twitter_callbackurl))) {
                val callbackManager = CallbackManager.Factory.create()
                val vm = ViewModelProviders.of(this, LoginViewModel.ViewModelFactory(this, callbackManager))
                    .get(LoginViewModel::class.java)
                vm.onTwitterLogin(deepLinkUri)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        //handle a Branch app link that arrived through onNewIntent.
        pendingDeepLink?.let {
            // Replacing intent lets handleDeepLink read the new link's data rather than the launch
            // intent's.
            intent = it
            pendingDeepLink = null
            handleDeepLink()
        }
    }

    override fun showLogin() = showFragment(TutorialFragment.newInstance())

    override fun navigateTo(fragment: Fragment, addToBackStack: Boolean) = showFragment(fragment, addToBackStack)

    /**
     * A new profile goes on to the tutorial and the sign-up profile.
     */
    override fun onOnboardingComplete() = showLogin()

    /**
     * An existing profile is fetched and opens home; a failure goes to [errorCallback].
     */
    override fun setErrorCallback(errorCallback: Navigator.ErrorCallback) = observeProfile(errorCallback)

    override fun observeProfile(errorHandler: Navigator.ErrorCallback) =
        observeProfileThen(if (intent.isMobileEngagementPush) intent else null, errorHandler)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Must match the request code used in onStateChanged; the profile reloads whatever the
        // resultCode.
        if (requestCode == 101) {
            loadProfile()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStateChanged(switchState: Boolean) {
        startActivityForResult(ShareActivity.createIntent(this, SIGN_UP), 101)
    }

    override fun onForceUpgradeResult(proceed: Boolean) {
        if (!proceed) {
            handleDeepLink()
        }
    }

    override fun onFinished() = loadProfile()

    private fun routeByProfile() {
        val user = profileRepo.userData

        when {
            // The default of true treats a missing key as completed, so only an explicit false
            // sends the user to the tutorial.
            onboardingPrefs?.getBoolean("hasCompletedOnboarding", true) == false -> showLogin()
            // A non-empty jwt counts as signed in; this activity is passed as the fade-out's
            // AnimationEndCallback, and its onFinished loads the profile.
            user != null &&  user.jwt.isNotEmpty() -> splashFragment?.fadeOut(this)
            else -> showLoginOrSocial()
        }
    }

    private fun createErrorHandler(): Navigator.ErrorCallback = object : Navigator.ErrorCallback {
        override fun onError(error: Result.Error<*>) {
            val throwable = error.throwable
            val errorCode = error.errorResponseCode
            val message = error.message
            when {
                // Order matters: an HTTP exception or a non-200 code wins over the message. For
                // example, errorCode 500 with a message shows the 404 toast, not the message.
                throwable is HttpException || (errorCode != null && errorCode != 200) ->
                    showNetworkErrorDialog()
                message != null -> showErrorMessage(message)
                // Reached only when the message is null and no HTTP failure matched.
                throwable is ConnectionException -> showConnectionError()
                else -> showNetworkErrorDialog()
            }
        }
    }

    private fun handleDeepLink() {
        DeepLinkManager.initSession(this, intent.data, object : DeepLinkInitListener {
            override fun onInit() = routeByProfile()
        })
    }


    override fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        supportFragmentManager.beginTransaction().apply {
            // add keeps the previous fragment underneath and Back pops this one; replace discards
            // the current fragment.
            if (addToBackStack) {
                add(R.id.fragment_container, fragment)
                addToBackStack(null)
            } else {
                replace(R.id.fragment_container, fragment)
            }
        }.commit()
    }

    private fun observeProfileThen(intent: Intent?, errorHandler: Navigator.ErrorCallback) {
        profileViewModel.fetchProfile()
        // Success opens home and an error goes to the handler; any other value, including null,
        // returns early so the observer stays attached.
        val observer = Observer<Result<UserProfile>?> { result ->
            when (result) {
                is Result.Success<*> -> openHome(intent)
                is Result.Error<*> -> errorHandler.onError(result)
                // Keep observing until a success or an error arrives.
                else -> return@Observer
            }
            removeProfileObserver()
        }
        // Stored so that removeProfileObserver can detach this observer after a terminal result.
        profileObserver = observer
        profileViewModel.getProfileFetchState().observe(this, observer)
    }

    private var profileObserver: Observer<Result<UserProfile>?>? = null

    private fun removeProfileObserver() {
        profileObserver?.let{
            profileViewModel.getProfileFetchState().removeObserver(it)
        }
    }

    private fun showLoginOrSocial() {
        // The build flag picks social login or phone entry.
        showFragment(if (BuildConfig.ENABLE_SOCIAL_LOGIN) SocialLoginFragment.newInstance() else PhoneEntryFragment.newInstance())
    }

    /**
     * Uses the default handler, which maps errors to toasts and may fall back to the login screen.
     */
    private fun loadProfile() = observeProfile(createErrorHandler())

    private fun showConnectionError() {
        Logger.log("network connection error")
        ErrorToast.createErrorToast(this, layoutInflater, getString(R.string.general_connection_error))
            .show()
        showLoginOrSocial()
    }

    private fun showNetworkErrorDialog() {
        val toast = ErrorToast.createError404Toast(this, layoutInflater)
        toast.show()
    }

    private fun showErrorMessage(message: String) {
        Logger.log("onError: $message")
        // The toast shows the generic connection string; the message itself only goes to the log.
        ErrorToast.createErrorToast(this, layoutInflater, getString(R.string.general_connection_error))
            .show()
        showLoginOrSocial()
    }

    private fun openHome(intentFromPush: Intent?) {
        val homeIntent = Intent(this, HomeActivity::class.java)
        intentFromPush?.also {
            // Copies the push's action, type and extras; CLEAR_TOP is set only when a push intent
            // is present.
            it.action?.apply { homeIntent.action = this }
            it.type?.apply { homeIntent.type = this }
            homeIntent.putExtras(it)
            homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(homeIntent)
        // Finishing removes this activity, so Back from home does not return to it.
        finish()
    }
}
