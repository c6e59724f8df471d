/*
 * Gson target for a registration reply: sign-up id, ticket count, phone and email confirmation
 * flags, and an errors map keyed by field name.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class EventRegistrationResponse(
    @SerializedName("uuid")
    private var uuid: String? = null,

    @SerializedName("tickets")
    private var tickets: Int? = null,

    @SerializedName("confirmed_phone")
    private var confirmedPhone: Boolean? = null,

    @SerializedName("confirmed_email")
    private var confirmedEmail: Boolean? = null,


    @SerializedName("errors")
    private var errorsMap: Map<String,List<String>>? =null
    ): ErrorsResponse()
{
    /**
     * Returns the private errors map, or null when the JSON has none.
     */
    override fun getErrors() = errorsMap
}
