/*
 * Request body pairing an action with an optional profile uuid.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class PointsAttributionBody(
    @SerializedName("action") private val action: String,
    @SerializedName("profile_uuid") private val profileUuid: String?
)
