package com.alsania.android.presentation.feature.news

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfiguration
import app.data.ConfigReader
import app.event.Result
import app.feature.pastevents.ProfileViewModel
import app.resources.config.ConfigFetcher
import com.alsania.android.presentation.feature.home.HomeActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import android.os.Looper
import java.time.Duration

/**
 * Loads the remote configuration of [environment] into ConfigReader, as the launch screen does once
 * the configuration service has fetched it.
 */
fun loadConfig(environment: String = "prod") {
    val app = RuntimeEnvironment.getApplication()
    AppServer.server
    ConfigReader.init(AppConfiguration(ConfigFetcher().fetchConfig(app.packageName, environment, "android")))
}

/**
 * With the configuration of [environment], signs [phone] in as the phone screens do (login code by
 * SMS, then verify), saves [name], an address, zip and email with the profile when given, fetches
 * the profile and opens Home, as LaunchActivity does.
 */
fun openHome(phone: String, name: String? = null, environment: String = "prod"): ActivityController<HomeActivity> {
    val server = AppServer.server
    val app = RuntimeEnvironment.getApplication()
    loadConfig(environment)
    val profile = ProfileViewModel.ProfileViewModelFactory(app).create(ProfileViewModel::class.java)
    profile.requestLoginCode(phone)
    waitUntil { profile.getPhoneLoginState().value != null }
    profile.verifyPhone(phone, server.lastSmsCode(), 0)
    waitUntil { profile.getVerifyState().value != null }
    if (name != null) {
        profile.updateProfile(name, "Tester", "1 Main St", "80202", "$phone@example.com")
        waitUntil { profile.getProfileUpdateState().value?.peekContent() is Result.Success }
    }
    profile.fetchProfile()
    waitUntil { profile.getProfileFetchState().value is Result.Success }
    return Robolectric.buildActivity(HomeActivity::class.java).setup()
}

/** Lets a browser and a share app answer ACTION_VIEW and ACTION_SEND, as on a phone. */
fun installBrowserAndShareApps() {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
    pm.addActivityIfNotPresent(browser).exported = true
    pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
    val share = ComponentName("org.example.share", "org.example.share.Share")
    pm.addActivityIfNotPresent(share).exported = true
    pm.addIntentFilterForActivity(share, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
}

/** The news feed's list. */
fun HomeActivity.feedList(): RecyclerView = findViewById(R.id.rv_news_feed)

/** The row at [position] of the list, scrolled into view and laid out. */
fun RecyclerView.rowAt(position: Int): RecyclerView.ViewHolder {
    scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return checkNotNull(findViewHolderForAdapterPosition(position)) { "no row $position" }
}
