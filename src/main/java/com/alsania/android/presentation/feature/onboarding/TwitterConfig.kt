package com.alsania.android.presentation.feature.onboarding

/**
 * Internal to the module. It bundles the key, the secret and the callback URL as one value.
 */
internal data class TwitterConfig(val apiKey: String, val apiSecret: String, val callbackUrl: String)
