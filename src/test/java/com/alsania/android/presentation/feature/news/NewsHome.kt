package com.alsania.android.presentation.feature.news

import android.content.Intent
import android.content.IntentFilter
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfiguration
import app.data.ConfigReader
import app.resources.config.ConfigFetcher
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.home.installApp
import com.alsania.android.presentation.feature.home.launchToHome
import com.alsania.android.presentation.feature.home.signIn
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.open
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
 * Signs [phone] in as the phone screens do (login code by SMS, then verify), saves [name], an
 * address, zip and email with the profile when given, launches the app into Home with the
 * configuration of [environment] and opens Home; closeApps ends it.
 */
fun openHome(phone: String, name: String? = null, environment: String = "prod"): ActivityController<HomeActivity> {
    if (name == null) signIn(phone) else signIn(phone, zip = "80202", firstName = name, email = "$phone@example.com")
    val home = launchToHome()
    // the launch screen loads the production configuration
    if (environment != "prod") loadConfig(environment)
    return open(HomeActivity::class.java, home)
}

/** Lets a browser and a share app answer ACTION_VIEW and ACTION_SEND, as on a phone. */
fun installBrowserAndShareApps() {
    installApp("org.example.browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
    installApp("org.example.share", IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
}

/** The news feed's list. */
fun HomeActivity.feedList(): RecyclerView = findViewById(R.id.rv_news_feed)

/** The row at [position] of the list, scrolled into view and laid out. */
fun RecyclerView.rowAt(position: Int): RecyclerView.ViewHolder {
    scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return checkNotNull(findViewHolderForAdapterPosition(position)) { "no row $position" }
}
