/*
 * Logs screen views to PwAnalyticsModule as simple events named after the screen. It uses an
 * application context stored by initialize, which must run before trackScreen or flush.
 */
package app.analytics

import android.content.Context
import app.analytics.screen.AnalyticsScreen
import com.dorvofen.core.analytics.PwAnalyticsModule

object AnalyticsTracker : AnalyticsTarget {

    /**
     * Stays unset until initialize runs, so any earlier use throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    override fun trackScreen(
        analyticsScreen: AnalyticsScreen
    ) {
        PwAnalyticsModule.logSimpleEvent(appContext, analyticsScreen.name)
    }

    fun initialize(context: Context) {
        appContext = context.applicationContext
        PwAnalyticsModule.setEnabled(false)
    }

    override fun flush() {
        // Does nothing when getInstance() returns null.
        PwAnalyticsModule.getInstance()?.flushEvents(appContext)
    }
}
