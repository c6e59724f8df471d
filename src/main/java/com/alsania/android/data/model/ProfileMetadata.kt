/*
 * Profile metadata: a private device id and a public, nullable string-to-string likes map.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class ProfileMetadata(
        @SerializedName("deviceId")
        private val deviceId: String?,
        @SerializedName("likes")
        val likes: Map<String, String>?
)
