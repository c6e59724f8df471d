package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * errors maps each key to its list of messages, overriding the ErrorsResponse member.
 */
data class VolunteerResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("errors")
    private val errorsMap: Map<String, List<String>>? = null,
    // Not read from the JSON; set by the caller after the request
    var responseCode: Int? = null
) : ErrorsResponse()
{
    override fun getErrors() = errorsMap
}
