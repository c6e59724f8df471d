/*
 * Gson model for a points redemption reply: a success flag plus an optional balance block, where
 * only current and all-time totals are public.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class PointsRedeemResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("status")
    private val status: String?,
    @SerializedName("uuid")
    private val uuid: String?,
    @SerializedName("points")
    val points: Points?
) {
    /**
     * Long counters; when Gson builds this without a constructor, an absent key leaves the value
     * at 0.
     */
    data class Points(
        @SerializedName("current")
        val current: Long,
        @SerializedName("alltime")
        val allTime: Long,
        @SerializedName("pending")
        private val pending: Long
    )
}
