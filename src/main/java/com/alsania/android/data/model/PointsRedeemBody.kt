/*
 * Request body naming a reward type and an optional event uuid.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class PointsRedeemBody(
    @SerializedName("reward") private val rewardType: String,
    @SerializedName("event_uuid") private val eventUuid: String?
)
