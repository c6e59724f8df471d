/*
 * Login reply that hands its errors map, keyed by field with a list of messages each, to the
 * ErrorsResponse base through getErrors.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class ProfileLoginResponse(
        @SerializedName("success")
        val success: Boolean?,
        @SerializedName("errors")
        private val errorsMap: Map<String, List<String>>?,
        var responseCode: Int?
) : ErrorsResponse()
{
    override fun getErrors() = errorsMap
}
