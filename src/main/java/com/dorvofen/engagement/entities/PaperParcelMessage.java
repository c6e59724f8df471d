/*
 * Parcels a Message as ten values: campaign id, five strings, two flags, received time and an
 * optional metadata list. The creator reads every value inline as a constructor argument. Java
 * evaluates arguments left to right, so the argument order must equal the write order exactly.
 */
package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

/**
 * Parcelable for {@link Message}
 */
@SuppressWarnings("ALL")
final class PaperParcelMessage {

    /**
     * ParcelableAdapter is built with a null argument here and serves as the element adapter for
     * the metadata list.
     */
    static final paperparcel.TypeAdapter<MessageMetadata> metadataAdapter
            = new ParcelableAdapter<MessageMetadata>(
            null);

    static final paperparcel.TypeAdapter<List<MessageMetadata>> metadataListAdapter
            = new paperparcel.internal.ListAdapter<MessageMetadata>(
            metadataAdapter);

    private PaperParcelMessage() {
    }

    static void writeToParcel(Message value, Parcel dest, int flags) {
        dest.writeLong(value.campaignId);
        // The five strings are written in the order campaign type, notification title,
        // notification message, promotion title, promotion message, and the constructor receives
        // them in those positions.
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.campaignType, dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.notificationTitle, dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.notificationMessage, dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.promotionTitle, dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.promotionMessage, dest, flags);
        // Two flags are written as ints, hasExtras then isRead; reading compares each with 1.
        dest.writeInt(value.hasExtras ? 1 : 0);
        dest.writeInt(value.isRead ? 1 : 0);
        dest.writeLong(value.receivedTime);
        // Metadata may be null because it is wrapped with writeNullable.
        Utils.writeNullable(value.metadata, dest, flags, metadataListAdapter);
    }

    static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel parcel) {

            // Swapping two string-reading arguments would silently swap fields, since all five are
            // read the same way.
            return new Message(parcel.readLong(),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
                    parcel.readInt() == 1,
                    parcel.readInt() == 1,
                    parcel.readLong(),
                    Utils.readNullable(parcel, metadataListAdapter)
            );
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

}
