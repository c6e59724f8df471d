package com.alsania.android.presentation.feature.home

/**
 * The home screen as its tabs see it.
 */
interface HomeScreen {
    /**
     * Opens the screen that explains how points are earned.
     */
    fun showPointsExplanation()

    /**
     * Goes back to the first tab.
     */
    fun openHome()
}
