package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import paperparcel.b.c_2;
import paperparcel.b.f_2;

/**
 * Parcelable for {@link ProfileAttribute}
 */
@SuppressWarnings("ALL")
final class PaperParcelProfileAttribute {

    /**
     * Keys and values both go through the same adapter.
     */
    static final paperparcel.a_2<Map<String, String>> stringMapAdapter
            = new c_2<String, String>(
            f_2.e,
            f_2.e);

    private PaperParcelProfileAttribute() {
    }

    /**
     * The device id goes before the attribute map, and CREATOR reads them in that order.
     */
    static void writeToParcel(ProfileAttribute value,
                              Parcel dest, int flags) {
        f_2.e.a(value.deviceId, dest, flags);
        stringMapAdapter.a(value.profileAttributes, dest, flags);
    }

    static final Parcelable.Creator<ProfileAttribute> CREATOR = new Parcelable.Creator<ProfileAttribute>() {
        @Override
        public ProfileAttribute createFromParcel(Parcel parcel) {
            String deviceId = f_2.e.a(parcel);
            Map<String, String> profileAtts = stringMapAdapter.a(parcel);
            return new ProfileAttribute(deviceId, profileAtts);
        }

        @Override
        public ProfileAttribute[] newArray(int size) {
            return new ProfileAttribute[size];
        }
    };
}
