/*
 * Parcels a Geozone as eleven values and rebuilds it by reading them in the same order before
 * calling the eleven-argument constructor. Scalar fields are written directly and booleans as
 * ints. The two optional lists, event types and tags, are wrapped so that null survives the round
 * trip. Positions in a Parcel are implicit, so any change to one method must be mirrored in the
 * other.
 */
package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

/**
 * Parcelable for {@link Geozone}
 */
@SuppressWarnings("ALL")
final class PaperParcelGeozone {

    /**
     * Adapter for single EventType values, reused as the element adapter of the list below.
     */
    static final paperparcel.TypeAdapter<EventType> pointAdapter
            = new paperparcel.internal.EnumAdapter<EventType>(EventType.class);

    /**
     * The element adapter is passed through Utils.nullSafeClone before the list adapter wraps it.
     */
    static final paperparcel.TypeAdapter<List<EventType>> pointListAdapter
            = new paperparcel.internal.ListAdapter<EventType>(
            Utils.nullSafeClone(pointAdapter));

    static final paperparcel.TypeAdapter<List<String>> stringListAdapter
            = new paperparcel.internal.ListAdapter<String>(
            StaticAdapters.STRING_ADAPTER);

    private PaperParcelGeozone() {
    }

    static void writeToParcel(Geozone value, Parcel dest, int flags) {

        dest.writeLong(value.id);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.name, dest, flags);
        // Coordinates are doubles and the radius is a float, so the read calls must use the same
        // widths.
        dest.writeDouble(value.latitude);
        dest.writeDouble(value.longitude);
        dest.writeFloat(value.radius);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.type, dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.locationCode, dest, flags);
        // Both flags are written as 1 or 0; on read only 1 counts as true.
        dest.writeInt(value.isMonitored ? 1: 0);
        dest.writeInt(value.isInside ? 1: 0);
        // The lists go through writeNullable, so either may be null and must be read with
        // readNullable.
        Utils.writeNullable(value.validEventTypes, dest, flags, pointListAdapter);
        Utils.writeNullable(value.tags, dest, flags, stringListAdapter);
    }

    static final Parcelable.Creator<Geozone> CREATOR = new Parcelable.Creator<Geozone>() {
        @Override
        public Geozone createFromParcel(Parcel parcel) {

            long id = parcel.readLong();
            String name = StaticAdapters.STRING_ADAPTER.readFromParcel(parcel);
            double latitude = parcel.readDouble();
            double longitude = parcel.readDouble();
            float radius = parcel.readFloat();
            String type = StaticAdapters.STRING_ADAPTER.readFromParcel(parcel);
            String locationCode = StaticAdapters.STRING_ADAPTER.readFromParcel(parcel);
            boolean isMonitored = parcel.readInt() == 1;
            boolean isInside = parcel.readInt() == 1;
            List<EventType> validEventTypes = Utils.readNullable(parcel, pointListAdapter);
            List<String> tags = Utils.readNullable(parcel, stringListAdapter);
            return new Geozone(id, name, latitude, longitude, radius, type, locationCode,
                    isMonitored, isInside, validEventTypes, tags);
        }

        @Override
        public Geozone[] newArray(int size) {
            return new Geozone[size];
        }
    };
}
