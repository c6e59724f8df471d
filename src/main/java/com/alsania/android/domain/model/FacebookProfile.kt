/*
 * Gson maps a profile JSON object onto these nullable string fields, taking each JSON key from a
 * constant in the companion object.
 */
package com.alsania.android.domain.model

import com.google.gson.annotations.SerializedName

data class FacebookProfile(
    @SerializedName(FIELD_ID)
    val id: String? = null,
    @SerializedName(FIELD_FIRST_NAME)
    val firstName: String? = null,
    @SerializedName(FIELD_MIDDLE_NAME)
    val middleName: String? = null,
    @SerializedName(FIELD_LAST_NAME)
    val lastName: String? = null,
    @SerializedName(FIELD_NAME)
    val name: String? = null,
    @SerializedName(FIELD_LINK)
    val link: String? = null,
    @SerializedName(FIELD_EMAIL)
    val email: String? = null
) {

    companion object {
        const val FIELD_ID = "id"
        const val FIELD_FIRST_NAME = "first_name"
        const val FIELD_MIDDLE_NAME = "middle_name"
        const val FIELD_LAST_NAME = "last_name"
        const val FIELD_NAME = "name"
        const val FIELD_LINK = "link"
        const val FIELD_EMAIL = "email"
    }

}
