/*
 * Holds one mutable, non-null JWT string under the JSON key jwt.
 */
package com.alsania.android.domain.model

import com.google.gson.annotations.SerializedName

data class UserData(
    @SerializedName("jwt")
    var jwt: String
)
