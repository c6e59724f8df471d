package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import paperparcel.b.f_2;
import paperparcel.b.g_2;

/**
 * Parcelable for {@link Geozone}
 */
@SuppressWarnings("ALL")
final class PaperParcelGeozone {

    static final paperparcel.a_2<EventType> pointAdapter
            = new paperparcel.b.a_2<EventType>(EventType.class);

    /**
     * Built from pointAdapter, so it must stay declared after it. Static initializers run top to
     * bottom.
     */
    static final paperparcel.a_2<List<EventType>> pointListAdapter
            = new paperparcel.b.b_2<EventType>(
            g_2.a(pointAdapter));

    static final paperparcel.a_2<List<String>> stringListAdapter
            = new paperparcel.b.b_2<String>(
            f_2.e);

    private PaperParcelGeozone() {
    }

    /**
     * The field order here is the wire format. Any change must be mirrored in createFromParcel.
     */
    static void writeToParcel(Geozone value, Parcel dest, int flags) {

        dest.writeLong(value.id);
        f_2.e.a(value.name, dest, flags);
        dest.writeDouble(value.latitude);
        dest.writeDouble(value.longitude);
        dest.writeFloat(value.radius);
        f_2.e.a(value.type, dest, flags);
        f_2.e.a(value.locationCode, dest, flags);
        // Each flag takes its own int: 1 for true, 0 for false. isMonitored comes before isInside.
        dest.writeInt(value.isMonitored ? 1: 0);
        dest.writeInt(value.isInside ? 1: 0);
        g_2.a(value.validEventTypes, dest, flags, pointListAdapter);
        g_2.a(value.tags, dest, flags, stringListAdapter);
    }

    static final Parcelable.Creator<Geozone> CREATOR = new Parcelable.Creator<Geozone>() {
        @Override
        public Geozone createFromParcel(Parcel parcel) {

            long id = parcel.readLong();
            String name = f_2.e.a(parcel);
            double latitude = parcel.readDouble();
            double longitude = parcel.readDouble();
            float radius = parcel.readFloat();
            String type = f_2.e.a(parcel);
            String locationCode = f_2.e.a(parcel);
            // Anything other than 1 reads as false.
            boolean isMonitored = parcel.readInt() == 1;
            boolean isInside = parcel.readInt() == 1;
            List<EventType> validEventTypes = g_2.a(parcel, pointListAdapter);
            List<String> tags = g_2.a(parcel, stringListAdapter);
            return new Geozone(id, name, latitude, longitude, radius, type, locationCode,
                    isMonitored, isInside, validEventTypes, tags);
        }

        @Override
        public Geozone[] newArray(int size) {
            return new Geozone[size];
        }
    };
}
