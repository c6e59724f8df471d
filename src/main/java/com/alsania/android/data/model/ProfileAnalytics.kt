/*
 * Device description sent as login metadata; Gson nests the six values under a device key using
 * capitalised JSON names.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

data class ProfileAnalytics(
    @SerializedName("device")
    private val deviceData: DeviceData
) {

    /**
     * Width, height and API level are plain Ints, so serialising always writes a number for each.
     */
    data class DeviceData(
        @SerializedName("Marketing_id")
        private val id: String,
        @SerializedName("Api_level")
        private val api: Int,
        @SerializedName("Device_name")
        private val name: String,
        @SerializedName("Device_brand")
        private val brand: String,
        @SerializedName("Screen_width")
        private val screenWidth: Int,
        @SerializedName("Screen_height")
        private val screenHeight: Int
    )
}
