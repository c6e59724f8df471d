/*
 * Gson target for a check-in reply, with per-field error messages surfaced through ErrorsResponse.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class EventCheckInResponse(

    @SerializedName("uuid")
    private var uuid: String? = null,

    @SerializedName("checked_in")
    var checkedIn: Boolean? = null,

    @SerializedName("errors")
    private var errorsMap: Map<String,List<String>>? =null,

    ): ErrorsResponse()
{
    /**
     * Yields null when the reply carries no errors key.
     */
    override fun getErrors() = errorsMap
}
