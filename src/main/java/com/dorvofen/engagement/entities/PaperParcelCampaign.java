/*
 * Parcels a Campaign as seven values in fixed order: id, name, type, cooldown, start time, end
 * time and last-displayed time. The creator reads them back in the same order and passes them to
 * the Campaign constructor. Both methods must change together whenever a field is added.
 */
package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import paperparcel.internal.SerializableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

@SuppressWarnings("ALL")
final class PaperParcelCampaign {

    /**
     * Enum adapter bound to Campaign.CampaignType for the campaign type value.
     */
    static final paperparcel.TypeAdapter<Campaign.CampaignType> typeAdapter = new paperparcel.internal.EnumAdapter<Campaign.CampaignType>(Campaign.CampaignType.class);

    /**
     * Writes dates through Java serialisation.
     */
    static final paperparcel.TypeAdapter<Date> dateAdapter
            = new SerializableAdapter<>();

    private PaperParcelCampaign() {
    }

    static void writeToParcel(Campaign value, Parcel dest, int flags) {
        dest.writeLong(value.getId());
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getName(), dest, flags);
        typeAdapter.writeToParcel(value.getType(), dest, flags);
        dest.writeLong(value.getCooldown());
        dateAdapter.writeToParcel(value.getStartTime(), dest, flags);
        dateAdapter.writeToParcel(value.getEndTime(), dest, flags);
        // Only the last-displayed time is wrapped with writeNullable, so it may be null; it must
        // be read back with readNullable.
        Utils.writeNullable(value.getLastTimeDisplayed(), dest, flags, dateAdapter);
    }

    static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel parcel) {
            long campaignId = parcel.readLong();
            // The name written as the first string comes back here as the title argument.
            String title = StaticAdapters.STRING_ADAPTER.readFromParcel(parcel);
            Campaign.CampaignType type = typeAdapter.readFromParcel(parcel);
            long cooldown = parcel.readLong();
            Date startTime = dateAdapter.readFromParcel(parcel);
            Date endTime = dateAdapter.readFromParcel(parcel);
            Date lastTimeDisplayed = Utils.readNullable(parcel, dateAdapter);
            return new Campaign(campaignId, title, type, cooldown, startTime, endTime, lastTimeDisplayed);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

}
