/*
 * Gson target for a check-in cancellation reply, holding success, sign-up id, check-in flag and a
 * field-to-messages errors map.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class EventCheckInCancellationResponse(

    @SerializedName("success")
    var success: Boolean? = null,

    @SerializedName("signup_uuid")
    private var signUpUuid: String? = null,

    @SerializedName("checked_in")
    private var checkedIn: Boolean? = null,


    @SerializedName("errors")
    private var errorsMap: Map<String,List<String>>? =null,

    ): ErrorsResponse()
{
    /**
     * Hands the private errors map to ErrorsResponse callers; null when the JSON has no errors
     * key.
     */
    override fun getErrors() = errorsMap
}
