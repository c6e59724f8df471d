package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import paperparcel.b.f_2;
import paperparcel.b.g_2;

/**
 * Parcelable for {@link MessageMetadata}
 */
@SuppressWarnings("ALL")
final class PaperParcelMessageMetadata {

    private PaperParcelMessageMetadata() {
    }

    /**
     * Order is message id, campaign id, key, value. The message id is a boxed Long, while the
     * campaign id is a primitive long.
     */
    static void writeToParcel(MessageMetadata value, Parcel dest, int flags) {
        g_2.a(value.getMessageIdBoxed(), dest, flags,
                f_2.d);
        dest.writeLong(value.getCampaignId());
        f_2.e.a(value.getKeyString(), dest, flags);
        f_2.e.a(value.getValueString(), dest, flags);
    }

    static final Parcelable.Creator<MessageMetadata> CREATOR = new Parcelable.Creator<MessageMetadata>() {
        @Override
        public MessageMetadata createFromParcel(Parcel parcel) {
            // Read as a Long, matching the boxed value written first.
            Long messageId = g_2.a(parcel, f_2.d);
            long campaignId = parcel.readLong();
            String key = f_2.e.a(parcel);
            String value = f_2.e.a(parcel);
            return new MessageMetadata(messageId, campaignId, key, value);
        }

        @Override
        public MessageMetadata[] newArray(int size) {
            return new MessageMetadata[size];
        }
    };

}
