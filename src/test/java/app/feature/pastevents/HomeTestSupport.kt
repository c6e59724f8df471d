package app.feature.pastevents

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.ComponentName
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.event.Result
import com.alsania.android.presentation.feature.home.HomeActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Signs [phone] in through the app's own classes (code request, the code the server "sent by SMS",
 * verification), lets [setUp] prepare the new profile on the server, then fetches the profile as
 * the launch does before it opens Home. Returns the profile's uuid.
 */
fun signIn(phone: String, setUp: (String) -> Unit = {}): String {
    val server = AppServer.server
    val app = RuntimeEnvironment.getApplication()
    val profile = ProfileViewModel.ProfileViewModelFactory(app).create(ProfileViewModel::class.java)
    profile.requestLoginCode(phone)
    waitUntil { profile.getPhoneLoginState().value != null }
    profile.verifyPhone(phone, server.lastSmsCode(), 0)
    waitUntil { profile.getVerifyState().value?.peekContent() is Result.Success }
    val uuid = server.profileUuidForPhone(phone)
    setUp(uuid)
    profile.fetchProfile()
    waitUntil { profile.getProfileFetchState().value is Result.Success }
    return uuid
}

/** Home as LaunchActivity opens it, with the Profile tab tapped and its events loaded. */
fun openProfileTab(): HomeActivity {
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.findViewById<View>(R.id.home_bottom_nav_profile).performClick()
    waitUntil { settle(); home.findViewById<View>(R.id.rv_user_events)?.visibility == View.VISIBLE }
    return home
}

/** Runs the main looper a little past now, so posted frames lay the lists out. */
fun settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}

/** The laid-out rows of a list, in order. */
fun RecyclerView.rows(): List<View> {
    settle()
    return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
}

/** Lets the intents of [action] (with [scheme] or [type]) resolve to an exported activity, as a browser or SMS app would. */
fun installHandler(action: String, scheme: String? = null, type: String? = null) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    val component = ComponentName("handler.$action", "Handler")
    pm.addActivityIfNotPresent(component).exported = true
    pm.addIntentFilterForActivity(component, IntentFilter(action).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        scheme?.let { addDataScheme(it) }
        type?.let { addDataType(it) }
    })
}
