/*
 * Parcels a ProfileAttribute as a device id followed by a string-to-string attribute map, and
 * rebuilds it by reading the two in the same order.
 */
package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import paperparcel.internal.MapAdapter;
import paperparcel.internal.StaticAdapters;

/**
 * Parcelable for {@link ProfileAttribute}
 */
@SuppressWarnings("ALL")
final class PaperParcelProfileAttribute {

    /**
     * Map adapter that writes each key and each value with the string adapter.
     */
    static final paperparcel.TypeAdapter<Map<String, String>> stringMapAdapter
            = new MapAdapter<String, String>(
            StaticAdapters.STRING_ADAPTER,
            StaticAdapters.STRING_ADAPTER);

    private PaperParcelProfileAttribute() {
    }

    static void writeToParcel(ProfileAttribute value,
                              Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.deviceId, dest, flags);
        // The map goes straight through its adapter without writeNullable, so the creator reads it
        // with readFromParcel directly; both sides must agree on this.
        stringMapAdapter.writeToParcel(value.profileAttributes, dest, flags);
    }

    static final Parcelable.Creator<ProfileAttribute> CREATOR = new Parcelable.Creator<ProfileAttribute>() {
        @Override
        public ProfileAttribute createFromParcel(Parcel parcel) {
            // The device id comes first because it was written first.
            String deviceId = StaticAdapters.STRING_ADAPTER.readFromParcel(parcel);
            Map<String, String> profileAtts = stringMapAdapter.readFromParcel(parcel);
            return new ProfileAttribute(deviceId, profileAtts);
        }

        @Override
        public ProfileAttribute[] newArray(int size) {
            return new ProfileAttribute[size];
        }
    };
}
