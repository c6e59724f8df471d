/*
 * Gson serializes this request body for a volunteer signup with an address, the chosen engagement
 * types and a profile flag.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The types list goes out under the JSON key engage, only state may be null, and useProfile
 * defaults to true.
 */
data class VolunteerBody(
    @SerializedName("address")
    val address: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("state")
    val state: String?,
    @SerializedName("engage")
    val types: List<String>,
    @SerializedName("use_profile")
    val useProfile: Boolean = true
)
