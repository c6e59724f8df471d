/*
 * Gson-serialized request body carrying a state and comments, with use_profile sent as true unless
 * the caller passes false.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class ContactUsBody(
    @SerializedName("state")
    private val state: String,
    @SerializedName("comments")
    private val comments: String,
    @SerializedName("use_profile")
    private val useProfile: Boolean = true,
)
