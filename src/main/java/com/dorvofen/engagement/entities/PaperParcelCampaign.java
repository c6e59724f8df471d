package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import paperparcel.b.e_2;
import paperparcel.b.f_2;
import paperparcel.b.g_2;

/**
 * Parcel reader and writer for Campaign. The order of writeToParcel and CREATOR must stay in step.
 */
@SuppressWarnings("ALL")
final class PaperParcelCampaign {

    static final paperparcel.a_2<Campaign.CampaignType> typeAdapter = new paperparcel.b.a_2<Campaign.CampaignType>(Campaign.CampaignType.class);

    static final paperparcel.a_2<Date> dateAdapter
            = new e_2<>();

    private PaperParcelCampaign() {
    }

    /**
     * Order is id, name, type, cooldown, start, end, last displayed. CREATOR reads in that same
     * order.
     */
    static void writeToParcel(Campaign value, Parcel dest, int flags) {
        dest.writeLong(value.getId());
        f_2.e.a(value.getName(), dest, flags);
        typeAdapter.a(value.getType(), dest, flags);
        // The cooldown is written as a raw long, and its unit is whatever Campaign returns.
        dest.writeLong(value.getCooldown());
        dateAdapter.a(value.getStartTime(), dest, flags);
        dateAdapter.a(value.getEndTime(), dest, flags);
        g_2.a(value.getLastTimeDisplayed(), dest, flags, dateAdapter);
    }

    static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel parcel) {
            long campaignId = parcel.readLong();
            String title = f_2.e.a(parcel);
            Campaign.CampaignType type = typeAdapter.a(parcel);
            long cooldown = parcel.readLong();
            Date startTime = dateAdapter.a(parcel);
            Date endTime = dateAdapter.a(parcel);
            Date lastTimeDisplayed = g_2.a(parcel, dateAdapter);
            return new Campaign(campaignId, title, type, cooldown, startTime, endTime, lastTimeDisplayed);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

}
