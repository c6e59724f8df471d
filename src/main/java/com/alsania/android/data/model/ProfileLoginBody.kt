/*
 * Request body for phone login. When it is built in Kotlin, platform defaults to android and
 * resendNumber to 0, and the device metadata is required.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class ProfileLoginBody(
        @SerializedName("phone")
        private val phoneNumber: String,
        @SerializedName("platform")
        private val platform: String = "android",
        @SerializedName("resend_number")
        private val resendNumber: Int = 0,
        @SerializedName("metadata")
        private val metadata: ProfileAnalytics
)
