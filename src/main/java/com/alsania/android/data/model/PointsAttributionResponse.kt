/*
 * Parses a points result: a success flag that is false by default, plus optional point totals.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class PointsAttributionResponse(
    @SerializedName("success") private val success: Boolean = false,
    @SerializedName("points") val points: Points? = null
) {
    /**
     * Exposes the private success field; a missing key reads as false.
     */
    val isSuccess: Boolean get() = success

    data class Points(
        @SerializedName("current") val current: Long = 0L,
        @SerializedName("alltime") val allTime: Long = 0L,
        @SerializedName("pending") private val pending: Long = 0L,
        @SerializedName("awarded") private val awarded: Long = 0L
    )
}
