package app.analytics

import app.analytics.screen.AnalyticsScreen

/**
 * Where screen views are reported.
 */
interface AnalyticsTarget {

    fun trackScreen(analyticsScreen: AnalyticsScreen)

    fun flush()
}
