package com.alsania.android.presentation.feature.share

/**
 * Structured data for assisting [ShareMessageViewModel] in handling links and placeholders.
 *
 * @param link                 [String] the link to use as a basis for the shared link
 * @param fallbackMessage      [String] baseline text to use if the configured share text is blank
 * @param fallbackEngageMessage      [String] baseline text to use if the configured engage text is blank
 * @param appLinkPlaceholder   [String] indicates where in the message text to drop the link
 */
class ShareMetadata(
        val link: String?,
        val fallbackMessage: String,
        val fallbackEngageMessage: String,
        val appLinkPlaceholder: String
)
