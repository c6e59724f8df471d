package com.dravovo.americafirst

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.dorvofen.appkit.service.PWAppKitConfigurationService
import com.dorvofen.core.analytics.AnalyticsCacheIntentService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as the launcher does (the manifest's MAIN/LAUNCHER intent), or as the system
 * does for [intent] (e.g. a link): the activity the manifest resolves it to, created, started and
 * resumed.
 */
fun launchApp(intent: Intent? = null): ActivityController<out Activity> {
    val app = RuntimeEnvironment.getApplication()
    val launch = intent?.let { Intent(it).setComponent(resolve(it)) }
        ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(launch.component!!.className) as Class<out Activity>
    return open(cls, launch)
}

/**
 * Builds [cls] for [intent] (the one an earlier screen started, or none), creates, starts and
 * resumes it, and keeps it for [closeApps].
 */
fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
    createProviders()
    return Robolectric.buildActivity(cls, intent).also { launched += it }.setup()
}

/**
 * Creates the manifest's content providers, as Android does when the app's process starts;
 * Robolectric creates one only at its first ContentResolver call. One already made stays.
 */
private fun createProviders() {
    val app = RuntimeEnvironment.getApplication()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        app.contentResolver.acquireContentProviderClient(it.authority.substringBefore(';'))?.close()
    }
}

/** The app's activity that the manifest's intent filters give [intent] to. */
fun resolve(intent: Intent): ComponentName {
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        ?: throw AssertionError("no activity of the app takes $intent")
    return ComponentName(info.packageName, info.name)
}

/** Hands [intent] to the last activity opened or launched, which the manifest must resolve it to (single task). */
fun deliverToLaunched(intent: Intent) {
    val controller = launched.last()
    check(resolve(intent).className == controller.get().javaClass.name) { "$intent goes elsewhere" }
    controller.newIntent(intent)
}

private val launched = mutableListOf<ActivityController<out Activity>>()

/** Builds the last activity opened or launched again, as turning the device does; the new one. */
fun recreateLaunched(): Activity = launched.last().recreate().get()

/**
 * Takes what [open] and [launchApp] started, newest first, on from where the test left it through
 * pause, stop and destroy, as leaving the app does, so that no screen of one test keeps listening
 * (app singletons outlive a test) into the next. Call it in @After.
 */
fun closeApps() {
    launched.asReversed().forEach { c -> runCatching { c.close() } }
    launched.clear()
}

/** Hands the enqueued work to its JobIntentService, as the system does, until none is left. */
fun runJobIntentWork() {
    runQueuedWork(AnalyticsCacheIntentService::class.java, PWAppKitConfigurationService::class.java)
}

/**
 * Taps [this] as a user does: fails unless it is shown and, once laid out, has a width and a
 * height to touch (performClick alone works on a hidden or 0-px view).
 */
fun android.view.View.tap() {
    check(isShown) { "$this is not shown" }
    check(!isLaidOut || (width > 0 && height > 0)) { "$this is ${width}x$height px" }
    performClick()
}
