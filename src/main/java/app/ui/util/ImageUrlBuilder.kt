package app.ui.util

import android.content.res.Resources

/**
 * Picks the image URL to load for a given size in pixels.
 */
object ImageUrlBuilder {

    /**
     * The width of the screen in pixels.
     */
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    /**
     * The feed serves each image at one size, so the URL is loaded as given and the image view
     * scales it; 0 leaves a dimension free.
     */
    fun buildImageUrl(url: String, width: Int, height: Int): String = url
}
