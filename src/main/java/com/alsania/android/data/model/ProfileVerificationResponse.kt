/*
 * Gson maps a profile verification reply onto this class: an access token with its type and
 * lifetime, the profile UUID, flags for new and success, and an error text.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Missing JSON fields leave null here, except isNew, which defaults to false; responseCode stays
 * null until the caller sets it.
 */
data class ProfileVerificationResponse(

    @SerializedName("access_token")
    val accessToken: String? = null,

    @SerializedName("token_type")
    val tokenType: String? = null,

    @SerializedName("expires_in")
    val expiresIn: Long? = null,

    @SerializedName("profile_uuid")
    val profileUuid: String? = null,

    @SerializedName("new")
    val isNew: Boolean = false,

    @SerializedName("success")
    val isSuccess: Boolean? = null,

    @SerializedName("error")
    val errorMessage: String? = null,

    // Not read from the JSON; set by the caller after the request
    var responseCode: Int? = null
)
