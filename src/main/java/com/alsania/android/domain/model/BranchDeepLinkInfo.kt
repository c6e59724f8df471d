/*
 * Gson reads deep link parameters into this class; both flags come from plus-prefixed keys and
 * default to false, and the profile UUID defaults to null.
 */
package com.alsania.android.domain.model

import com.google.gson.annotations.SerializedName

data class BranchDeepLinkInfo(
    @SerializedName("+clicked_branch_link")
    val clickedBranchLink: Boolean = false,
    @SerializedName("+is_first_session")
    val isFirstSession: Boolean = false,
    @SerializedName("profile_uuid")
    val profileUuid: String? = null
)
