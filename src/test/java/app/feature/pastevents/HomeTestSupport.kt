package app.feature.pastevents

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alsania.android.presentation.feature.home.HomeActivity
import com.dravovo.americafirst.R
import com.dravovo.americafirst.open
import com.dravovo.americafirst.waitUntil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Home as LaunchActivity opens it, with the Profile tab tapped and its events loaded. */
fun openProfileTab(): HomeActivity {
    val home = open(HomeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)).get()
    settle()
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
