/*
 * Gson target for a contact reply; fields stay null when the JSON omits them.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class ContactUsResponse(
    @SerializedName("success")
    var success: Boolean? = null,
    @SerializedName("uuid")
    private var uuid: String? = null,
)
