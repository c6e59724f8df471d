package com.alsania.android.presentation.feature.home

/**
 * Screens the home activity opens over its tabs.
 */
interface HomeNavigation {
    fun onPointsClick()

    fun onFaqClick()
}
