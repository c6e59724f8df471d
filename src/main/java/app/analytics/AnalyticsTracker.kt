package app.analytics

import android.content.Context
import app.analytics.screen.AnalyticsScreen
import com.dorvofen.core.analytics.g_2

object AnalyticsTracker : AnalyticsTarget {

    /**
     * Set by initialize; trackScreen and flush throw if called before it.
     */
    private lateinit var appContext: Context

    override fun trackScreen(
        analyticsScreen: AnalyticsScreen
    ) {
        g_2.c(appContext, analyticsScreen.name)
    }

    fun initialize(context: Context) {
        appContext = context.applicationContext
        g_2.b(false)
    }

    override fun flush() {
        // Does nothing when h() returns null.
        g_2.h()?.d(appContext)
    }
}
