package com.alsania.android.presentation.feature.home

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.event.Result
import app.feature.pastevents.ProfileViewModel
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.launchApp
import com.dravovo.americafirst.open
import com.dravovo.americafirst.runJobIntentWork
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Signs [phone] in through the app's own profile view model against the replacement server (a code
 * "sent by SMS", then verified); with a [zip], saves [firstName], an address, the zip and [email]
 * with the profile; lets [setUp] prepare the profile on the server and loads it as the launch
 * screen does before it opens Home. Returns the profile's uuid.
 */
fun signIn(
    phone: String,
    zip: String? = null,
    firstName: String = "Pat",
    email: String = "pat@example.com",
    setUp: (String) -> Unit = {},
): String {
    val server = AppServer.server
    val app = RuntimeEnvironment.getApplication()
    val profile = ProfileViewModel.ProfileViewModelFactory(app).create(ProfileViewModel::class.java)
    profile.requestLoginCode(phone)
    waitUntil { profile.getPhoneLoginState().value != null }
    profile.verifyPhone(phone, server.lastSmsCode(), 0)
    waitUntil { profile.getVerifyState().value?.getContentIfNotHandled() is Result.Success }
    if (zip != null) {
        profile.updateProfile(firstName, "Tester", "1 Main St", zip, email)
        waitUntil { profile.getProfileUpdateState().value?.getContentIfNotHandled() is Result.Success }
    }
    setUp(server.profileUuidForPhone(phone))
    profile.fetchProfile()
    waitUntil { profile.getProfileFetchState().value is Result.Success }
    return server.profileUuidForPhone(phone)
}

/** Installs an outside app (browser, maps, share target, settings) whose activity answers [filter]. */
fun installApp(name: String, filter: android.content.IntentFilter) {
    val pm = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().packageManager)
    val component = android.content.ComponentName(name, "$name.Main")
    pm.addActivityIfNotPresent(component).exported = true
    pm.addIntentFilterForActivity(component, filter.apply { addCategory(android.content.Intent.CATEGORY_DEFAULT) })
}

/**
 * Launches the app from the launcher, or for [intent] (a tapped notification) as the manifest
 * resolves it, with the session [signIn] stored, until the launch screen has passed its
 * force-upgrade gate and hands on to Home: the intent it starts Home with.
 */
fun launchToHome(intent: Intent? = null): Intent {
    val launch = launchApp(intent).get()
    waitUntil { runJobIntentWork(); shadowOf(launch).peekNextStartedActivity() != null }
    shadowOf(launch).nextStartedActivityForResult // the same start, also listed for a result
    return shadowOf(launch).nextStartedActivity.also { check(it.component?.className == HomeActivity::class.java.name) { "$it is not Home" } }
}

/** Launches the app (for [intent]) into Home, which opens; closeApps ends it. */
fun openHome(intent: Intent? = null): HomeActivity = openScreen(HomeActivity::class.java, launchToHome(intent))

/** Starts [intent] (one an earlier screen started) in [cls] and lets it run; closeApps ends it. */
fun <T : Activity> openScreen(cls: Class<T>, intent: Intent): T =
    open(cls, intent).get().also { waitUntil { true } }

/** Taps a bottom-navigation tab and returns the fragment it shows. */
fun HomeActivity.tab(itemId: Int): androidx.fragment.app.Fragment {
    findViewById<View>(itemId).tap()
    waitUntil { true }
    return supportFragmentManager.findFragmentById(com.dravovo.americafirst.R.id.contentContainer)!!
}

/** The list's item views in order, laid out on a screen tall enough to show them all. */
fun RecyclerView.items(): List<View> {
    waitUntil { true }
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 40000)
    return (0 until childCount).map { getChildAt(it) }
}

/** The text of a TextView inside [view], or null when it is missing or hidden. */
fun View.text(id: Int): String? =
    findViewById<android.widget.TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
