package com.alsania.android.presentation.feature.onboarding

import app.upgrade.UpgradeFragment

/**
 * Tracks the onboarding's force-upgrade fragment across resumes with UpgradeFragment's resume
 * tracker, an instance of its own: the first resume with none before it still open marks a fresh
 * resume, on which the stored configuration is not checked again but fetched anew.
 */
class OnboardingTracker private constructor() : UpgradeFragment.ResumeTracker() {

    fun trackResume() = enter()

    fun trackPause() = exit()

    fun shouldSkipCheck(): Boolean = isResumed()

    /**
     * One-shot: the next check runs unless a fresh resume comes first.
     */
    fun markChecked() = reset()

    companion object {
        private val instance = OnboardingTracker()

        @JvmStatic
        fun getInstance(): OnboardingTracker = instance
    }
}
