/*
 * Builds the share and engage texts for sharing the app and publishes them as read-only LiveData.
 * On creation it launches one coroutine that first waits for a short link made from the metadata's
 * link, then resolves the configured texts for "shareApp" and "shareAppEngage". It formats each
 * text by putting the short link where the placeholder is. Both values are set once, only after
 * the short-link callback returns, and observers receive nothing before that. Factory passes the
 * metadata, text resolver and application to the constructor.
 */
package com.alsania.android.presentation.feature.share

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.data.TextResolver
import app.ui.util.DeepLinkManager
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ShareMessageViewModel(
        private val shareMetadata: ShareMetadata,
        private val pwAppConfigProvider: TextResolver,
        application: Application
) : AndroidViewModel(application) {
    private val shareMessageData = MutableLiveData<String>()
    private val engageMessageData = MutableLiveData<String>()

    val shareMessage: LiveData<String> get() = shareMessageData
    val engageMessage: LiveData<String> get() = engageMessageData

    init {
        viewModelScope.launch {
            // Suspends until the listener reports back; a null or empty link, or a null result,
            // yields "", so the placeholder is then replaced with nothing.
            val shareLink = fetchShortLink(shareMetadata.link)
            val baseShareMessage = pwAppConfigProvider.resolve("shareApp")
            val baseEngageMessage = pwAppConfigProvider.resolve("shareAppEngage")
            shareMessageData.value = formatMessage(
                baseShareMessage,
                shareMetadata.fallbackMessage,
                shareLink,
                shareMetadata.appLinkPlaceholder
            )
            engageMessageData.value = formatMessage(
                baseEngageMessage,
                shareMetadata.fallbackEngageMessage,
                shareLink,
                shareMetadata.appLinkPlaceholder
            )
        }
    }

    /**
     * Turns the callback-based DeepLinkManager call into a suspend call; if the listener is never
     * called, neither message is ever set.
     */
    private suspend fun fetchShortLink(link: String?) = suspendCoroutine<String> { continuation ->
        if (link?.isNotEmpty() == true) {
            DeepLinkManager.shareProfileLink(
                getApplication(),
                link,
                pwAppConfigProvider,
                object : DeepLinkManager.ShareUrlListener {
                    override fun onResult(shortLink: String?) {
                        continuation.resume(shortLink ?: "")
                    }
                }
            )
        } else {
            continuation.resume("")
        }
    }

    private fun formatMessage(
        baseMessage: String,
        fallbackMessage: String,
        shareLink: String,
        appLinkPlaceholder: String
    ): String {
        // A blank configured text falls back to the metadata text, and every occurrence of the
        // placeholder is replaced. For example, a blank base, fallback "Get it: {app}",
        // placeholder "{app}" and short link "L" give "Get it: L".
        return (if (baseMessage.isBlank()) fallbackMessage else baseMessage)
            .replace(appLinkPlaceholder, shareLink)
    }

    class Factory(
        private val shareMetadata: ShareMetadata,
        private val pwAppConfigProvider: TextResolver,
        private val application: Application
    ) : ViewModelProvider.AndroidViewModelFactory(application) {
        /**
         * Ignores modelClass and always builds a ShareMessageViewModel, so the unchecked cast
         * holds only when this factory is requested for that class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ShareMessageViewModel(shareMetadata, pwAppConfigProvider, application) as T
        }
    }
}
