package com.alsania.android.presentation.feature.onboarding

import androidx.fragment.app.Fragment
import app.event.Result

/**
 * Routes the onboarding screens. The activity that hosts them implements it, and the screens
 * reach it from onAttach.
 */
interface Navigator {

    /**
     * Shows the tutorial that leads to the sign-up profile.
     */
    fun showLogin()

    /**
     * Fetches the stored user's profile and opens home; a failure goes to [errorHandler].
     */
    fun observeProfile(errorHandler: ErrorCallback)

    fun showFragment(fragment: Fragment, addToBackStack: Boolean = false)

    fun navigateTo(fragment: Fragment, addToBackStack: Boolean)

    /**
     * A new profile finished verification.
     */
    fun onOnboardingComplete()

    /**
     * An existing profile finished verification: its profile is fetched and a failure goes to
     * [errorCallback].
     */
    fun setErrorCallback(errorCallback: ErrorCallback)

    fun interface ErrorCallback {
        fun onError(error: Result.Error<*>)
    }
}
