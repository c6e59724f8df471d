package com.dravovo.americafirst

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.core.app.JobIntentService
import com.dorvofen.engagement.internal.services.FCMMessageListenerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider
import org.robolectric.shadows.ShadowJobScheduler

/**
 * Robolectric's job scheduler keeps the job that JobIntentService.enqueueWork schedules but drops
 * its work item; this one also keeps the work, for [runQueuedWork]. robolectric.properties sets it
 * for every test.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class RecordingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        synchronized(queued) { queued.add(job.service to work.intent) }
        return super.enqueue(job, work)
    }

    companion object {
        val queued = mutableListOf<Pair<ComponentName, Intent>>()

        /**
         * Drops the kept work. Robolectric calls it after each test through [SystemWorkReset], so
         * no test sees another's work; a test's @Before may call it too, to drop the work its own
         * Application start queued.
         */
        @JvmStatic
        fun reset() {
            synchronized(queued) { queued.clear() }
        }
    }
}

/**
 * Has Robolectric reset [RecordingJobScheduler] after each test. Robolectric resets shadows only
 * through the ShadowProviders listed in META-INF/services (its annotation processor writes them for
 * @Resetter methods; this project does not run it). Instruments and shadows nothing itself.
 */
class SystemWorkReset : ShadowProvider {
    override fun reset(tracker: ClassTracker) = RecordingJobScheduler.reset()
    override fun getProvidedPackageNames(): Array<String> = emptyArray()
    override fun getShadows(): Collection<Map.Entry<String, String>> = emptyList()
}

/**
 * Runs the queued work of the JobIntentServices of [only] (all when empty) as the system's job
 * scheduler would: each work item in its service, found through the manifest entry. Returns how
 * many items ran.
 */
fun runQueuedWork(vararg only: Class<out JobIntentService>): Int {
    val app = RuntimeEnvironment.getApplication()
    var ran = 0
    while (true) {
        val (component, intent) = synchronized(RecordingJobScheduler.queued) {
            val i = RecordingJobScheduler.queued.indexOfFirst { w -> only.isEmpty() || only.any { it.name == w.first.className } }
            if (i < 0) null else RecordingJobScheduler.queued.removeAt(i)
        } ?: return ran
        val cls = Class.forName(app.packageManager.getServiceInfo(component, 0).name).asSubclass(Service::class.java)
        val service = Robolectric.buildService(cls, intent).create().get()
        JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
        ran++
    }
}

private fun allStarted(): List<Intent> =
    generateSequence { runCatching { shadowOf(RuntimeEnvironment.getApplication()).allStartedServices }.getOrNull() }.first()

/** The services started with Context.startService and not run yet, whose class is one of [only] (all when empty). */
fun startedServices(vararg only: Class<*>): List<Intent> {
    val app = RuntimeEnvironment.getApplication()
    // Network threads may start services meanwhile; a read that collides with one is repeated.
    return allStarted().filter { intent ->
        val info = checkNotNull(app.packageManager.resolveService(intent, 0)) { "no manifest entry for $intent" }
        only.isEmpty() || only.any { it.name == info.serviceInfo.name }
    }
}

/**
 * Runs the services started with Context.startService (the JobDispatcher stand-in's jobs, among
 * others) whose class is one of [only] (all when empty), each created from its manifest entry and
 * given its start intent, until none is left; the others stay started. Returns the intents run.
 */
fun runStartedServices(vararg only: Class<*>): List<Intent> {
    val app = RuntimeEnvironment.getApplication()
    val shadow = shadowOf(app)
    val ran = mutableListOf<Intent>()
    while (true) {
        val mine = startedServices(*only)
        if (mine.isEmpty()) return ran
        val others = allStarted().filterNot { it in mine }
        shadow.clearStartedServices()
        others.forEach { app.startService(it) }
        for (intent in mine) {
            val cls = Class.forName(app.packageManager.resolveService(intent, 0)!!.serviceInfo.name)
            Robolectric.buildService(cls.asSubclass(Service::class.java), intent).create().startCommand(0, ran.size + 1)
            ran.add(intent)
        }
    }
}

/** A callback of the SDK that adds what it gets, the value or the failure, to [into]. */
fun <T : Any> collectInto(into: MutableList<Any>) = object : app.campaign.ResultCallback<T> {
    override fun onSuccess(value: T) { into.add(value) }
    override fun onFailure(throwable: Throwable) { into.add(throwable) }
}

/** Waits until Engagement, as the Application builds it, has registered the device and has its id. */
fun awaitDeviceRegistered() {
    waitUntil { app.campaign.Engagement.getPreferences().getBoolean("com.dorvofen.engagement.devReg.done", false) }
    waitUntil { app.campaign.Engagement.getDeviceId() != "unknown" }
}

/** Firebase hands a message of [from] carrying [data] to the app's messaging service, which runs it. */
fun push(vararg data: Pair<String, String>, from: String = "100000000001") {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FCMMessageListenerService::class.java)
    intent.putExtra("from", from)
    data.forEach { intent.putExtra(it.first, it.second) }
    app.startService(intent)
    runStartedServices(FCMMessageListenerService::class.java)
    shadowOf(Looper.getMainLooper()).idle()
}
