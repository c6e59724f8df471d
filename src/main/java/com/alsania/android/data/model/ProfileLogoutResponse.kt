/*
 * Logout reply holding only an optional server message, which is null when the key is missing.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class ProfileLogoutResponse(
        @SerializedName("message")
        val message: String? = null
)
