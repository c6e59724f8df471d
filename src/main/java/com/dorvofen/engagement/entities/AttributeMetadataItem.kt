/*
 * Holds one attribute's name, allowed values, enabled flag and type as an immutable value that
 * PaperParcel's generated creator makes parcelable.
 */
package com.dorvofen.engagement.entities

import android.os.Parcelable
import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class AttributeMetadataItem(
    val name: String,
    val allowedValues: List<String>,
    val enabled: Boolean,
    val attributeType: String
) : PaperParcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttributeMetadataItem> = PaperParcelAttributeMetadataItem.CREATOR
    }
}
