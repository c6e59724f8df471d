package com.alsania.android.presentation.feature.onboarding

/**
 * Private to this file. It bundles the key, the secret and the callback URL as one value.
 */
private data class TwitterConfig(val apiKey: String, val apiSecret: String, val callbackUrl: String)
