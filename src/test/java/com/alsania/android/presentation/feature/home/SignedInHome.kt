package com.alsania.android.presentation.feature.home

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.event.Result
import app.feature.pastevents.ProfileViewModel
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Signs a user in through the app's own profile view model against the replacement server (a code
 * "sent by SMS", then verified), optionally gives the profile an address by zip code, and loads the
 * profile as the launch screen does before it opens Home. Returns the profile's uuid.
 */
fun signIn(phone: String, zip: String? = null): String {
    val server = AppServer.server
    val app = RuntimeEnvironment.getApplication()
    val profile = ProfileViewModel.ProfileViewModelFactory(app).create(ProfileViewModel::class.java)
    profile.requestLoginCode(phone)
    waitUntil { profile.getPhoneLoginState().value != null }
    profile.verifyPhone(phone, server.lastSmsCode(), 0)
    waitUntil { profile.getVerifyState().value?.peekContent() is Result.Success }
    if (zip != null) {
        profile.updateProfile("Pat", "Tester", "1 Main St", zip, "pat@example.com")
        waitUntil { profile.getProfileUpdateState().value?.peekContent() is Result.Success }
    }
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

/** Starts Home as the launch screen does once the profile is loaded; [closeScreens] ends it. */
fun openHome(intent: Intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)): HomeActivity =
    open(HomeActivity::class.java, intent)

/** Starts [intent] (one an earlier screen started) in [cls]; [closeScreens] ends it. */
fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
    Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get().also { waitUntil { true } }

private val opened = mutableListOf<ActivityController<out Activity>>()

/**
 * Pauses, stops and destroys the screens the test opened, so that none keeps listening (app
 * singletons outlive a test) into the next test. Call it in @After.
 */
fun closeScreens() {
    opened.forEach { runCatching { it.pause().stop().destroy() } }
    opened.clear()
}

/** Taps a bottom-navigation tab and returns the fragment it shows. */
fun HomeActivity.tab(itemId: Int): androidx.fragment.app.Fragment {
    findViewById<View>(itemId).performClick()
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
