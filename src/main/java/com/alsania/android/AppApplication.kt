package com.alsania.android

import android.app.Application
import app.analytics.AnalyticsTracker
import app.campaign.CampaignLaunchTracker
import app.campaign.Engagement
import app.data.ConfigReader
import app.kit.AppKit
import app.resources.StringResources
import com.dorvofen.core.Configuration
import com.dorvofen.core.CoreInitializer
import com.dorvofen.core.PwCoreModule
import com.dorvofen.core.ModuleBase
import com.dorvofen.core.SharedModule
import com.dravovo.americafirst.BuildConfig
import com.dravovo.americafirst.R
import timber.log.Timber

/**
 * Sets up what the screens and services expect before they run: the core session and modules,
 * AppKit (remote configuration and the force-upgrade gate), Engagement, the launch tracker,
 * analytics and the string resources.
 */
class AppApplication : Application() {

    companion object {
        /**
         * Timber and AppKit are set up once per process: AppKit takes one initialize only, and
         * Robolectric creates an Application for every test in the same process.
         */
        private var processSetUp = false
    }

    override fun onCreate() {
        super.onCreate()
        val appId = getString(R.string.engagement_app_id)
        if (!processSetUp) {
            if (BuildConfig.DEBUG) Timber.plant(Timber.DebugTree())
            AppKit.initialize(this, AppKit.Environment.PROD, AppKit.Store.GOOGLE_PLAY)
            processSetUp = true
        }
        StringResources.setResources(resources)

        SharedModule.getSharedInstance().apply {
            setCredentials(ModuleBase.Credentials(getString(R.string.core_access_key)))
            initWithAppId(this@AppApplication, appId, null, null)
        }
        PwCoreModule.getInstance().setConfiguration(Configuration(appId, getString(R.string.core_app_secret)))
        CoreInitializer.install(this, BuildConfig.DEBUG)

        // The stored configuration (or the bundled or default one) until the fetch brings the
        // remote one, so screens can read it from the start.
        ConfigReader.init(AppKit.getInstance().getConfiguration(this))
        AnalyticsTracker.initialize(this)

        Engagement.Builder(this).withAppId(appId.toLong()).build()
        // Registers the device, then push; starts geofencing, which waits for the location
        // permission.
        Engagement.enablePushNotifications(this)
        Engagement.getRegistry().start()
        registerActivityLifecycleCallbacks(CampaignLaunchTracker())
    }
}
