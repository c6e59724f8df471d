package com.alsania.android.presentation.feature.news

import app.ui.util.ImageUrlBuilder

/**
 * The width in pixels of a feed row's thumbnail, which spans the screen.
 */
internal fun thumbnailSize(): Int = ImageUrlBuilder.screenWidth
