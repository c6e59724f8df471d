/*
 * Supplies fixed external links for the app. Only the shop link varies: it gets a different
 * utm_source when opened from the nearby-events list.
 */
package app.data

import android.net.Uri
import app.event.EventScreen

object UrlProvider : ExternalUrlRepository {

    override fun getShopUrl(screen: EventScreen?): String {
        val base = "https://shop.campaign.example/?utm_campaign=org_app_shop&utm_source=app&utm_medium=mobile&utm_content=shop"
        // A null screen, and any screen other than NEARBY_EVENT_LIST, gets base unchanged.
        if (screen == null) return base
        return when (screen) {
            // base already carries utm_source=app, so withQueryParam replaces that value with
            // app_events instead of adding a second utm_source.
            EventScreen.NEARBY_EVENT_LIST -> withQueryParam(
                Uri.parse(base), "utm_source", "app_events"
            ).toString()
            else -> base
        }
    }

    fun getDonateUrl(): String =
            "https://secure.winred.com/example-committee/example-app/?amount=150&utm_campaign=org_app_donate&utm_source=app&utm_medium=mobile&utm_content=donate"

    override fun getFirstInfoUrl(): String = "https://info-one.example/"

    override fun getSecondInfoUrl(): String = "https://info-two.example/"

    override fun getPrivacyPolicyUrl(): String = "https://www.campaign.example/privacy-policy/"

    override fun getTermsOfServiceUrl(): String = "https://www.campaign.example/terms-of-service/"

    override fun getRewardsTermsUrl(): String = "https://www.campaign.example/pages/rewards-program-terms-and-conditions"


    // Append the query param, updating the existing value if the key already exists.
    private fun withQueryParam(uri: Uri, key: String, value: String): Uri {
        val existingKeys = uri.queryParameterNames
        val builder = uri.buildUpon()
        // Uri.Builder can only append, so the query is cleared and rebuilt in its original key
        // order with one value swapped. For example, ?a=1&utm_source=app becomes
        // ?a=1&utm_source=app_events. A repeated key keeps only its first value.
        if (existingKeys.contains(key)) {
            builder.clearQuery()
            for (existingKey in existingKeys) {
                builder.appendQueryParameter(existingKey, if (existingKey == key) value else uri.getQueryParameter(existingKey))
            }
        } else {
            // An absent key is added at the end of the query.
            builder.appendQueryParameter(key, value)
        }
        return builder.build()
    }

}
