/*
 * Parcels MessageMetadata as a nullable id, the campaign id, a key and a value, and the creator
 * reads the same four values back in that order.
 */
package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

/**
 * Parcelable for {@link MessageMetadata}
 */
@SuppressWarnings("ALL")
final class PaperParcelMessageMetadata {

    private PaperParcelMessageMetadata() {
    }

    static void writeToParcel(MessageMetadata value, Parcel dest, int flags) {
        // The id is a boxed Long that may be null, so it is wrapped with writeNullable and read
        // with readNullable; the campaign id is a primitive long written directly.
        Utils.writeNullable(value.getId(), dest, flags,
                StaticAdapters.LONG_ADAPTER);
        dest.writeLong(value.getCampaignId());
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getKey(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getValue(), dest, flags);
    }

    static final Parcelable.Creator<MessageMetadata> CREATOR = new Parcelable.Creator<MessageMetadata>() {
        @Override
        public MessageMetadata createFromParcel(Parcel parcel) {
            // The id read here is passed to the constructor as messageId.
            Long messageId = Utils.readNullable(parcel, StaticAdapters.LONG_ADAPTER);
            long campaignId = parcel.readLong();
            String key = StaticAdapters.STRING_ADAPTER.readFromParcel(parcel);
            String value = StaticAdapters.STRING_ADAPTER.readFromParcel(parcel);
            return new MessageMetadata(messageId, campaignId, key, value);
        }

        @Override
        public MessageMetadata[] newArray(int size) {
            return new MessageMetadata[size];
        }
    };

}
