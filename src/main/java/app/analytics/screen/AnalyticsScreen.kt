/*
 * A closed set of screens, each holding the fixed event name that AnalyticsTracker.trackScreen
 * sends to the analytics module.
 */
package app.analytics.screen

sealed class AnalyticsScreen(val name: String) {
    object LogIn : AnalyticsScreen("Log_In")
    object Events : AnalyticsScreen("Events")
    object Profile : AnalyticsScreen("Profile")
    object Home : AnalyticsScreen("Home")
    object More : AnalyticsScreen("More")
    object Engage : AnalyticsScreen("Engage")
    object News : AnalyticsScreen("News")
}
