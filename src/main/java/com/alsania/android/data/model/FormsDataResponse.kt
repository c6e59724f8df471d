/*
 * Holds parsed forms and looks one up by a fixed title.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class FormsDataResponse(private val forms: List<FormData>) {
    data class FormData(
        @SerializedName("uuid") val uuid: String? = null,
        @SerializedName("title") val title: String? = null
    )

    /**
     * Matches case-insensitively and returns the first hit, or null when no form's title matches.
     */
    fun findByTitle(title: TITLE) = forms.firstOrNull { title.title.equals(it.title, ignoreCase = true) }

    companion object {
        enum class TITLE(val title: String) {
            CONTACT_US("Contact Us"),
            FEEDBACK("Feedback")
        }
    }
}
