/*
 * Gson target for a registration cancellation reply, exposing success publicly and its errors map
 * through ErrorsResponse.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class EventRegistrationCancellationResponse(
    @SerializedName("success")
    var success: Boolean? = null,

    @SerializedName("message")
    private var message: String? = null,

    @SerializedName("errors")
    private var errorsMap: Map<String,List<String>>? =null
    ) : ErrorsResponse()
{
    /**
     * Null when the JSON has no errors key.
     */
    override fun getErrors() = errorsMap
}
