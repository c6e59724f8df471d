package com.alsania.android.presentation.feature.home

/**
 * Implemented by the host of a screen that offers the FAQ.
 */
interface FaqListener {
    fun openFaq()
}
