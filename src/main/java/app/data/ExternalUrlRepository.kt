package app.data

import app.event.EventScreen

/**
 * The web pages the app opens in the browser.
 */
interface ExternalUrlRepository {

    fun getShopUrl(screen: EventScreen? = null): String

    fun getFirstInfoUrl(): String

    fun getSecondInfoUrl(): String

    fun getPrivacyPolicyUrl(): String

    fun getTermsOfServiceUrl(): String

    fun getRewardsTermsUrl(): String
}
