/*
 * Gson maps a user JSON object to a numeric id, which defaults to 0, and to a nullable name and
 * email.
 */
package com.alsania.android.domain.model

import com.google.gson.annotations.SerializedName

data class TwitterUser (

    @SerializedName("id")
    val id: Long = 0,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("email")
    val email: String? = null

)
