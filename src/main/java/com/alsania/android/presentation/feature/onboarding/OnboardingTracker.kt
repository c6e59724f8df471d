package com.alsania.android.presentation.feature.onboarding

/**
 * Tracks the onboarding's force-upgrade fragment across resumes, the same way UpgradeFragment's
 * resume tracker does: the first resume with none before it still open marks a fresh resume, on
 * which the stored configuration is not checked again but fetched anew.
 */
class OnboardingTracker private constructor() {

    /**
     * Resumes minus pauses.
     */
    private var depth = 0
    private var resumed = false

    fun trackResume() {
        resumed = depth == 0
        depth++
    }

    fun trackPause() {
        depth--
    }

    fun shouldSkipCheck(): Boolean = resumed

    /**
     * One-shot: the next check runs unless a fresh resume comes first.
     */
    fun markChecked() {
        resumed = false
    }

    companion object {
        private val instance = OnboardingTracker()

        @JvmStatic
        fun getInstance(): OnboardingTracker = instance
    }
}
