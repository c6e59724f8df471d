/*
 * One entry in a profile's points history with amount, type, action, date and pending flag, all
 * private; the date is parsed with the Gson instance's date format.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

import java.util.Date

data class ProfilePoints(
        @SerializedName("points")
        private val points: Int,
        @SerializedName("type")
        private val type: String?,
        @SerializedName("action")
        private val action: String?,
        @SerializedName("date")
        private val date: Date?,
        @SerializedName("pending")
        private val pending: Boolean
)
