/*
 * Immutable campaign record with a geofence or beacon type, a cooldown, start and end times and an
 * optional last display time, parcelable through PaperParcel's generated creator.
 */
package com.dorvofen.engagement.entities

import android.os.Parcelable
import paperparcel.PaperParcel
import paperparcel.PaperParcelable
import java.util.Date

@PaperParcel
data class Campaign(
        val id: Long,
        val name: String,
        val type: CampaignType,
        val cooldown: Long,
        val startTime: Date,
        val endTime: Date,
        val lastTimeDisplayed: Date?
) : PaperParcelable {

    enum class CampaignType {
        GEOFENCE, BEACON
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Campaign> = PaperParcelCampaign.CREATOR
    }
}
