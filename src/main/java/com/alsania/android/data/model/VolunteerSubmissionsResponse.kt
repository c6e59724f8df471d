/*
 * Gson parses a list of submission entries and an engagement list, read from the x-engage key.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class VolunteerSubmissionsResponse(
    @SerializedName("data")
    val data: List<Entry>? = null,
    @SerializedName("x-engage")
    val engageList: List<String>? = null
) {
    /**
     * Each entry keeps created_at as a raw string, with no date parsing.
     */
    data class Entry(
        @SerializedName("uuid")
        val uuid: String? = null,
        @SerializedName("created_at")
        val createdAt: String? = null
    )
}
