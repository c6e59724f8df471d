package app.feature.pastevents

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.home.openHome
import com.dravovo.americafirst.R
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Home as the app's launch opens it, with the Profile tab tapped and its events loaded. */
fun openProfileTab(): HomeActivity {
    val home = openHome()
    settle()
    home.findViewById<View>(R.id.home_bottom_nav_profile).tap()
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
