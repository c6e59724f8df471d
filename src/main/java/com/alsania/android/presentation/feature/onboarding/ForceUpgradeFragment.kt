/*
 * Decides whether the app must stop at an upgrade dialog and reports the outcome to the host
 * activity through Listener, at most once per attach. The inherited refreshConfiguration entry
 * point either evaluates a configuration loaded for the current AppKit environment or starts a
 * remote fetch instead. handleConfiguration shows the dialog and reports true only when force
 * upgrade is enabled, the version is below the minimum, the fragment is added and the host does
 * not veto. Every other path reports false.
 */
package com.alsania.android.presentation.feature.onboarding

import android.content.Context
import android.os.Bundle
import app.config.AppConfiguration
import app.data.ConfigReader
import app.kit.AppKit
import app.upgrade.UpgradeCheck
import app.upgrade.UpgradeDialogFragment
import com.dorvofen.appkit.service.PWAppKitConfigurationService

class ForceUpgradeFragment : UpgradeDialogFragment() {
    private var listener: Listener? = null
    /**
     * True after recreation from saved state, which makes a loaded configuration count even when
     * the tracker asks to skip the check; it is cleared after the first refresh.
     */
    private var hasSavedState: Boolean = false

    interface Listener {
        fun onForceUpgradeResult(proceed: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a Listener makes attaching throw, so an attached instance always has
        // a receiver for the result.
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ForceUpgradeFragment.Listener")
        }
    }

    override fun onResume() {
        super.onResume()
        OnboardingTracker.getInstance().trackResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasSavedState = savedInstanceState != null
    }

    override fun onPause() {
        super.onPause()
        OnboardingTracker.getInstance().trackPause()
    }

    override fun refreshConfiguration() {
        val environment = AppKit.getInstance().environment.value
        val config = activity?.let { AppConfiguration.loadForSuffix(it, environment) }
        // Example: on a fresh start (hasSavedState false) where shouldSkipCheck is true, a loaded
        // config is ignored and a fetch starts instead.
        if (config != null && (hasSavedState || !OnboardingTracker.getInstance().shouldSkipCheck())) {
            handleConfiguration(config)
        } else {
            PWAppKitConfigurationService.startFetch(requireActivity())
        }
        // The restore override applies to one refresh only, and the tracker is marked on every
        // path.
        hasSavedState = false
        OnboardingTracker.getInstance().markChecked()
    }

    private fun handleConfiguration(config: AppConfiguration) {
        ConfigReader.init(config)
        val context = activity
        if (config.isForceUpgradeEnabled) {
            val updateNeeded = isBelowVersion(config.minimumVersion)
            val upgradeCheck = (context as? UpgradeCheck)
            // A host that does not implement UpgradeCheck cannot veto, so the upgrade goes ahead.
            val shouldUpgrade = upgradeCheck == null || upgradeCheck.shouldUpgrade()
            if (updateNeeded && isAdded && shouldUpgrade) {
                showDialog()
                notifyForceUpgrade(true)
                return
            }
        }
        notifyForceUpgrade(false)
    }

    private fun notifyForceUpgrade(forceUpgrade: Boolean) {
        listener?.let {
            it.onForceUpgradeResult(forceUpgrade)
            // Clearing the listener makes later notifications no-ops until onAttach sets it again.
            listener = null
        }
    }
}
