package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import paperparcel.b.d_2;
import paperparcel.b.f_2;
import paperparcel.b.g_2;

/**
 * Parcelable for {@link Message}
 */
@SuppressWarnings("ALL")
final class PaperParcelMessage {

    /**
     * Declared before metadataListAdapter, which wraps it during static initialization.
     */
    static final paperparcel.a_2<MessageMetadata> metadataAdapter
            = new d_2<MessageMetadata>(
            null);

    static final paperparcel.a_2<List<MessageMetadata>> metadataListAdapter
            = new paperparcel.b.b_2<MessageMetadata>(
            metadataAdapter);

    private PaperParcelMessage() {
    }

    /**
     * The ten fields are written in constructor order, so CREATOR can pass reads straight through.
     */
    static void writeToParcel(Message value, Parcel dest, int flags) {
        dest.writeLong(value.campaignId);
        f_2.e.a(value.campaignType, dest, flags);
        f_2.e.a(value.notificationTitle, dest, flags);
        f_2.e.a(value.notificationMessage, dest, flags);
        f_2.e.a(value.promotionTitle, dest, flags);
        f_2.e.a(value.promotionMessage, dest, flags);
        dest.writeInt(value.hasExtras ? 1 : 0);
        dest.writeInt(value.isRead ? 1 : 0);
        dest.writeLong(value.receivedTime);
        g_2.a(value.metadata, dest, flags, metadataListAdapter);
    }

    static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel parcel) {

            // Java evaluates arguments left to right. That keeps these reads in write order, so
            // reordering the constructor parameters breaks decoding.
            return new Message(parcel.readLong(),
                    f_2.e.a(parcel),
                    f_2.e.a(parcel),
                    f_2.e.a(parcel),
                    f_2.e.a(parcel),
                    f_2.e.a(parcel),
                    parcel.readInt() == 1,
                    parcel.readInt() == 1,
                    parcel.readLong(),
                    g_2.a(parcel, metadataListAdapter)
            );
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

}
